/*
 * Describes a third party on a call by phone number, name, image and status, with errorMsg and
 * callSid starting as empty strings instead of null.
 */
package com.garrefen.interpret.data_classes;

import android.net.Uri;

import com.garrefen.interpret.data_types.DIThirdPartyStatus;

public class DIThirdParty {
    public Uri profileImageUri;
    public String phoneNumber, name;
    public String errorMsg;
    public String callSid;
    public DIThirdPartyStatus status;

    public DIThirdParty(String aPhoneNumber, String aName, Uri aProfileImageUri, DIThirdPartyStatus aStatus) {
        profileImageUri = aProfileImageUri;
        phoneNumber = aPhoneNumber;
        name = aName;
        status = aStatus;
        errorMsg = "";
        callSid = "";
    }
}
