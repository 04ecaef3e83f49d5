package com.garrefen.interpret.data_classes;

import com.garrefen.interpret.data_types.DISettingType;

/**
 * One settings row; isSubOption marks a nested entry under a main option.
 */
public class DISettingsOption {
    public DISettingType type;
    /**
     * Drawable resource id, stored as given.
     */
    public Integer iconRedId;
    public String title, versionNo;
    public Boolean isSubOption, isMaximised;

    /**
     * DISettingsOption Constructor.
     * @param _type Type of setting.
     * @param _title Main title.
     * @param _iconRedId Icon resource id.
     * @param _versionNo Version number.
     * @param _isMaximised Options are ready to show.
     * @param _isSubOption Option is a sub option.
     */
    public DISettingsOption(DISettingType _type, String _title, Integer _iconRedId, String _versionNo, Boolean _isMaximised, Boolean _isSubOption) {
        this.type=_type;
        this.title=_title;
        this.iconRedId=_iconRedId;
        this.versionNo=_versionNo;
        this.isSubOption=_isSubOption;
        this.isMaximised=_isMaximised;
    }
}
