/*
 * Gson model of a credits reply. The balance field defaults to "", so a missing key yields an
 * empty string.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsAddCreditsData {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("balance")
    @Expose
    public String balance = "";
}
