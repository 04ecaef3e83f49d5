package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app's entry in appversion.json. DIUser saves this model back as JSON and
 * DIActivity.checkCurrentAppVersion reads "minVersionName" and the optional "force" from it, so the
 * keys must stay as they are.
 */
public class WsAppVersionData {
    @SerializedName("minVersionName")
    @Expose
    private String minVersionName;
    /**
     * A boxed Boolean, so a missing "force" key stays null and is kept apart from false.
     */
    @SerializedName("force")
    @Expose
    private Boolean force;
}
