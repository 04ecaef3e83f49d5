/*
 * Envelope for call history: status, message, a list of WsCallHistoryData, and foundRows as a
 * string. The response list starts null and stays null when the JSON lacks it.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WsCallHistoryResponse {

    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("response")
    @Expose
    public List<WsCallHistoryData> response = null;
    @SerializedName("message")
    @Expose
    public String message;

    @SerializedName("foundRows")
    @Expose
    public String foundRows;

}
