package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to the video call's generateInviteLink request: the guest link and its
 * password (the keys are MethodNamesAndToastShowing.LINK and PASSWORD).
 */
public class GenerateLinkData {
    /**
     * Gson fills these private fields by reflection. Each stays null when the reply lacks its key.
     */
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("password")
    @Expose
    private String password;

    public String getLink() {
        return link;
    }

    public String getPassword() {
        return password;
    }
}
