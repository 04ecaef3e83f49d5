/*
 * Holds a title, a value and a divider flag, all set by the constructor; the constructor replaces
 * the field defaults, so null arguments leave null fields.
 */
package com.garrefen.interpret.data_classes;

//=============================================================

public class DICallDetailsRow {

    public String title = "";
    public String value = "";
    public Boolean useDivider = false;

    public DICallDetailsRow(String _title, String _value, Boolean _useDivider) {
        title = _title;
        value = _value;
        useDivider = _useDivider;
    }

} //=============================================================
