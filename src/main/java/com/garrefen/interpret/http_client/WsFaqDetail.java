/*
 * Holds one question and its answer as decoded from a JSON FAQ entry.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsFaqDetail
{
    @SerializedName("question")
    @Expose
    public String mQuestion;
    @SerializedName("answer")
    @Expose
    public String mAnswer;
}
