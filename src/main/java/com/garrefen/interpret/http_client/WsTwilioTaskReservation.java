package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({
        "unused",
        "CanBeFinal",
        "WeakerAccess"
})
public class WsTwilioTaskReservation {

    @SerializedName("TaskSid")
    @Expose
    public String taskSid;

    @SerializedName("TaskAttributes_conference_sid")
    @Expose
    public String taskAttributesConferenceSid;

    @SerializedName("TaskAttributes_call_sid")
    @Expose
    public String taskAttributesCallSid;

    @SerializedName("task_data")
    @Expose
    public WsTwilioTaskData taskData;

    @SerializedName("ReservationSid")
    @Expose
    public String reservationSid;

    @SerializedName("call_action")
    @Expose
    public String callAction;

    @SerializedName("third_party_callSid")
    @Expose
    public String thirdPartyCallSid;

    @SerializedName("reservation_data")
    @Expose
    public WsTwilioReservationData reservationData;

    @SerializedName("third_party_data")
    @Expose
    public WsTwilioThirdPartyData thirdPartyData;

    public WsTwilioTaskReservation(
            String aTwilioConferenceSid,
            String aTwilioTaskSid,
            String aTwilioTaskAttributesCallSid,
            String aTwilioTaskAttributesConferenceSid,
            String aTwilioReservationSid) {

        // Only these five fields and taskData are set here; every other field stays null until
        // Gson fills it or a caller assigns it. The task data gets the task's conference sid and
        // no interpreter name, which no argument carries.
        taskSid = aTwilioTaskSid;
        taskAttributesCallSid = aTwilioTaskAttributesCallSid;
        taskAttributesConferenceSid = aTwilioConferenceSid;
        this.taskData = new WsTwilioTaskData(null, aTwilioTaskAttributesConferenceSid);
        this.reservationSid = aTwilioReservationSid;
    }
}
