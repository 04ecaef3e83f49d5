/*
 * Wraps the list of saved payment methods with a status flag and message, each given a starting
 * value.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WsSavedPaymentMethodsResponse
{
    @SerializedName("response")
    @Expose
    public List<WsSavedPaymentMethodsData> response = null;

    @SerializedName("status")
    @Expose
    public Boolean status = false;

    @SerializedName("message")
    @Expose
    public String message = "Payment Methods";

    public WsSavedPaymentMethodsResponse()
    {
        // Starts with an empty list, so a reply lacking the response key yields no entries rather
        // than null; an explicit JSON null still replaces it.
        this.response = new ArrayList<>();
    }

}
