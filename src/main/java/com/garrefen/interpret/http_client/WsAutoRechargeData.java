/*
 * Gson model of auto-recharge settings. The amount, option and trigger balance all arrive as
 * strings, so numeric use needs parsing, and each is null when its key is absent.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsAutoRechargeData {

    @SerializedName("card_token")
    @Expose
    public String cardToken;
    @SerializedName("auto_recharge_amount")
    @Expose
    public String autoRechargeAmount;
    @SerializedName("auto_recharge_option")
    @Expose
    public String autoRechargeOption;
    @SerializedName("auto_recharge_trigger_bal")
    @Expose
    public String autoRechargeTriggerBal;
}
