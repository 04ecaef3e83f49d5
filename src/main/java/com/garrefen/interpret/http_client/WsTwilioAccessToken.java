/*
 * Holds the access-token reply: an error flag, a message, and the string read from the result key.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsTwilioAccessToken
{
    @SerializedName("error")
    @Expose
    public Boolean error;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("result")
    @Expose
    public String result;
}
