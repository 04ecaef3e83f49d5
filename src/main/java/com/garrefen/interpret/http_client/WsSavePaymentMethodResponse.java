/*
 * Wraps the reply to saving a payment method; the saved method's details arrive under the response
 * key and land in methodSaved.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsSavePaymentMethodResponse {
    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("response")
    @Expose
    public WsSavedPaymentMethodsData methodSaved = null;
}
