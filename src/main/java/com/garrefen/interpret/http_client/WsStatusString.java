/*
 * Holds only a status value, read from JSON as a string.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsStatusString
{
    @SerializedName("status")
    @Expose
    public String status;
}
