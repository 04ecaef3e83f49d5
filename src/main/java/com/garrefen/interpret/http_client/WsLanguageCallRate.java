/*
 * Holds one language's call rates for several call kinds, each with a third-party variant, plus
 * flags saying whether two of those kinds are enabled.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsLanguageCallRate
{
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * Boxed types let a missing key stay null instead of 0.0 or false, so an absent rate can be
     * told from a zero one.
     */
    @SerializedName("normal_call_rate")
    @Expose
    public Double normalCallRate;
    @SerializedName("third_party_call_rate")
    @Expose
    public Double thirdPartyCallRate;
    @SerializedName("vri_call_rate")
    @Expose
    public Double vri_call_rate;
    @SerializedName("vri_tp_call_rate")
    @Expose
    public Double vri_tp_call_rate;
    @SerializedName("opi_call_rate")
    @Expose
    public Double opi_call_rate;
    @SerializedName("opi_tp_call_rate")
    @Expose
    public Double opi_tp_call_rate;
    @SerializedName("opi_enabled")
    @Expose
    public Boolean opi_enabled;
    @SerializedName("vri_enabled")
    @Expose
    public Boolean vri_enabled;
}
