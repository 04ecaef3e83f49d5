/*
 * Wraps a credit-history reply from JSON: status, message, the entry list (null if its key is
 * absent) and foundRows kept as a string.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WsCreditHistoryResponse
{
    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("response")
    @Expose
    public List<WsCreditHistoryData> response = null;
    @SerializedName("foundRows")
    @Expose
    public String foundRows;

}
