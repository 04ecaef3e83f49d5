/*
 * Wraps an FAQ reply: status flag, message and the list of question-answer entries, left null when
 * the response key is missing.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WsFaqResponse
{
    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("response")
    @Expose
    public ArrayList<WsFaqDetail> response = null;

}
