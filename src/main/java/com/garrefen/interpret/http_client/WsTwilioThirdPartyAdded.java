/*
 * Gives the JSON shape that names a task, its conference, a reservation, a call_action and a
 * third_party_number. Gson maps each public field to the key in its @SerializedName annotation,
 * and @Expose keeps the field when Gson is built to require that annotation.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({
        "unused",
        "CanBeFinal"
})
public class WsTwilioThirdPartyAdded {

    @SerializedName("TaskSid")
    @Expose
    public String taskSid;

    @SerializedName("TaskAttributes_conference_sid")
    @Expose
    public String taskAttributesConferenceSid;

    @SerializedName("call_action")
    @Expose
    public String callAction;

    @SerializedName("ReservationSid")
    @Expose
    public String reservationSid;

    @SerializedName("third_party_number")
    @Expose
    public String thirdPartyNumber;

}
