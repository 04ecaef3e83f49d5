/*
 * Gson model of a reply holding a Boolean status and a Braintree client token string, each null
 * when absent.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsBraintreeClientToken {
    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("token")
    @Expose
    public String token;
}
