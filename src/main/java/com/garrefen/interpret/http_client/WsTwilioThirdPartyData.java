/*
 * Maps one third-party call record from JSON. It holds the ids of the task, conference and
 * reservation, the video-call fields, and the third party's call sid, status, caller and number.
 * It also holds timing, and error or completion markers. Gson fills each field from the key in its
 * @SerializedName annotation and leaves a field null when its key is absent.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({
        "unused",
        "CanBeFinal"
})
public class WsTwilioThirdPartyData {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("TaskSid")
    @Expose
    public String taskSid;

    @SerializedName("TaskAttributes_conference_sid")
    @Expose
    public String taskAttributesConferenceSid;

    // Declared as Object, these fields take whatever JSON type arrives: a String for a string, a
    // Double for any number, a Boolean, a List or Map for arrays and objects, and null for JSON
    // null, so callers must check the type before casting.
    @SerializedName("video_call_user")
    @Expose
    public Object videoCallUser;

    @SerializedName("video_call_participantSid")
    @Expose
    public Object videoCallParticipantSid;

    @SerializedName("video_call_room")
    @Expose
    public Object videoCallRoom;

    @SerializedName("video_call_roomSid")
    @Expose
    public Object videoCallRoomSid;

    @SerializedName("third_party_callSid")
    @Expose
    public String thirdPartyCallSid;

    @SerializedName("third_party_callStatus")
    @Expose
    public String thirdPartyCallStatus;

    @SerializedName("third_party_caller")
    @Expose
    public String thirdPartyCaller;

    @SerializedName("third_party_number")
    @Expose
    public String thirdPartyNumber;

    @SerializedName("call_start_time")
    @Expose
    public Object callStartTime;

    @SerializedName("call_end_time")
    @Expose
    public Object callEndTime;

    @SerializedName("created")
    @Expose
    public String created;

    @SerializedName("updated")
    @Expose
    public String updated;

    @SerializedName("ReservationSid")
    @Expose
    public String reservationSid;

    @SerializedName("error_code")
    @Expose
    public String errorCode;

    @SerializedName("call_failed")
    @Expose
    public String callFailed;

    @SerializedName("call_complete")
    @Expose
    public String callComplete;

    @SerializedName("call_duration")
    @Expose
    public Object callDuration;

}
