/*
 * Holds the auto-recharge message and URL decoded from the config object of a JSON reply.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsConfigData
{
    @SerializedName("auto_recharge_message")
    @Expose
    public String autoRechargeMessage;
    @SerializedName("auto_recharge_url")
    @Expose
    public String autoRechargeUrl;
}
