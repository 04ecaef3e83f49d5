/*
 * Holds two lists of language names, one under the voice key and one under video, each null if its
 * key is absent.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WsLanguageData
{
    @SerializedName("voice")
    @Expose
    public List<String> voice = null;
    @SerializedName("video")
    @Expose
    public List<String> video = null;
}
