/*
 * Holds the state of one active call as public fields that other code reads and writes directly.
 * The empty constructor leaves every field at the default shown here: no error, no status, a voice
 * call, empty strings, zero duration, no credits warning and an empty third-party list.
 */
package com.garrefen.interpret.data_classes;

import com.garrefen.interpret.data_types.DICallEventError;
import com.garrefen.interpret.data_types.DICallEventStatus;
import com.garrefen.interpret.data_types.DICallType;
import com.garrefen.interpret.data_types.DICreditsWarningType;
import com.twilio.video.VideoRenderer;

import java.util.ArrayList;

//=============================================================
public class DIActiveCallData {

    //===========
    // State of the active call.

    public DICallEventError callError = DICallEventError.NONE;
    public DICallEventStatus callStatus = DICallEventStatus.NONE;
    public DICallType callType = DICallType.VOICE;
    public String language = "";
    public String interpreterName = "";
    public Boolean callRoutedToCustomerCare = false;
    public int callDuration = 0;
    public DICreditsWarningType creditsWarningStatus = DICreditsWarningType.NONE;
    public String callShowMessageClient = "";

    public boolean lowBalanceWarning = false;

    //===========
    private VideoRenderer localVideoView = null;

    /**
     * Starts as an empty list rather than null, so iterating it before any party is added yields
     * nothing.
     */
    public ArrayList<DIThirdParty> thirdParties = new ArrayList<DIThirdParty>();

    //===========
    public DIActiveCallData() {
    }

} //=============================================================
