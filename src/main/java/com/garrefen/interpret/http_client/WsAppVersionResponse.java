/*
 * Wraps one WsAppVersionData under the dotted JSON key "com.garrefen.interpret". @SerializedName
 * is required because a Java field name cannot contain dots.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsAppVersionResponse {
    @Expose
    @SerializedName("com.garrefen.interpret")
    private WsAppVersionData comGarrefenInterpret;

    public WsAppVersionData getComGarrefenInterpret() {
        return comGarrefenInterpret;
    }

    public void setComGarrefenInterpret(WsAppVersionData comGarrefenInterpret) {
        this.comGarrefenInterpret = comGarrefenInterpret;
    }

}
