/*
 * Response envelope of Boolean status, message and one WsAutoRechargeData. The status is boxed, so
 * a missing key leaves null, not false.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsAutoRechargeMethodsResponse {
    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("response")
    @Expose
    public WsAutoRechargeData response;
}
