package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 This class is used to pass status, message and generic
 response from pojo in return
 **/
public class WsBasicResponse {
    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("message")
    @Expose
    public String message;


    @SerializedName("response")
    @Expose
    public Object response;

    /**
     * Kept as a String, not a Boolean, so callers compare text values.
     */
    @SerializedName("is_verified")
    @Expose
    public String isVerified;

}
