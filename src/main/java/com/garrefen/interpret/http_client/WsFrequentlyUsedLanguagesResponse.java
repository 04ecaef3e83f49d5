/*
 * Wraps a reply whose result key holds a plain list of language name strings, alongside a status
 * flag and message.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WsFrequentlyUsedLanguagesResponse
{
    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("result")
    @Expose
    public List<String> result = null;

}
