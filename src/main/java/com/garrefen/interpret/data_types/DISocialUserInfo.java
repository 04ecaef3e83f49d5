/*
 * Mutable holder for social login data: an fbid, a Google ID token and a profile picture URL.
 */
package com.garrefen.interpret.data_types;

public class DISocialUserInfo {
    public String fbid;
    public String googleIdToken;
    public String profilePicUrl;

    public DISocialUserInfo(String fbid, String googleIdToken, String profilePicUrl) {
        this.fbid = fbid;
        this.googleIdToken = googleIdToken;
        this.profilePicUrl = profilePicUrl;
    }
}
