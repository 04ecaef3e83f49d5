/*
 * Holds the fields of a JSON reply about adding a third party to a task: task, conference,
 * reservation and third-party call sids, plus status and getMessage strings. Gson reads each field
 * under the key in its annotation.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({
        "unused",
        "CanBeFinal",
        "WeakerAccess"
})
public class WsTwilioThirdPartyAddResponse {
    @SerializedName("TaskSid")
    @Expose
    public String taskSid;

    @SerializedName("TaskAttributes_conference_sid")
    @Expose
    public String taskAttributesConferenceSid;

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("getMessage")
    @Expose
    public String getMessage;

    @SerializedName("ReservationSid")
    @Expose
    public String reservationSid;

    @SerializedName("third_party_callSid")
    @Expose
    public String thirdPartyCallSid;
}
