/*
 * Holds the main-call half of an event-history record as Gson reads it from the mainCall key.
 * Every field but reservationCallSid is a String, so numeric JSON values such as durations, rates
 * and ages arrive as their text (a JSON 95 becomes "95") and must be parsed by the caller. No date
 * or number is converted here.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsTwilioEventHistory_MainCall {

    @SerializedName("reservation_tbl_id")
    @Expose
    public String reservationTblId;
    /**
     * Keys in this class mix snake case and Pascal case (ReservationSid, TaskSid, WorkerName);
     * Gson matches them case-sensitively, so a JSON key spelled reservationSid would leave this
     * field null.
     */
    @SerializedName("ReservationSid")
    @Expose
    public String reservationSid;
    @SerializedName("task_tbl_id")
    @Expose
    public String taskTblId;
    @SerializedName("TaskSid")
    @Expose
    public String taskSid;
    @SerializedName("client_account_id")
    @Expose
    public String clientAccountId;
    @SerializedName("client_full_name")
    @Expose
    public String clientFullName;
    @SerializedName("client_phone")
    @Expose
    public String clientPhone;
    @SerializedName("client_sip")
    @Expose
    public String clientSip;
    @SerializedName("int_full_name")
    @Expose
    public String intFullName;
    @SerializedName("int_phone")
    @Expose
    public String intPhone;
    @SerializedName("int_sip")
    @Expose
    public String intSip;
    @SerializedName("customer_care")
    @Expose
    public String customerCare;
    @SerializedName("call_start_time")
    @Expose
    public String callStartTime;
    @SerializedName("call_end_time")
    @Expose
    public String callEndTime;
    @SerializedName("call_end_reason")
    @Expose
    public String callEndReason;
    @SerializedName("call_duration")
    @Expose
    public String callDuration;
    @SerializedName("third_party_call")
    @Expose
    public String thirdPartyCall;
    @SerializedName("normal_call_rate")
    @Expose
    public String normalCallRate;
    @SerializedName("third_party_call_rate")
    @Expose
    public String thirdPartyCallRate;
    @SerializedName("TaskAttributes_call_sid")
    @Expose
    public String taskAttributesCallSid;
    @SerializedName("TaskAttributes_conference_sid")
    @Expose
    public String taskAttributesConferenceSid;
    @SerializedName("TaskAttributes_selected_language")
    @Expose
    public String taskAttributesSelectedLanguage;
    @SerializedName("WorkerActivityName")
    @Expose
    public String workerActivityName;
    @SerializedName("WorkerSid")
    @Expose
    public String workerSid;
    @SerializedName("WorkerName")
    @Expose
    public String workerName;
    @SerializedName("WorkerActivitySid")
    @Expose
    public String workerActivitySid;
    @SerializedName("WorkerAttributes_contact_uri")
    @Expose
    public String workerAttributesContactUri;
    @SerializedName("TaskAssignmentStatus")
    @Expose
    public String taskAssignmentStatus;
    /**
     * TaskAge is a String here but an Integer in the call-status class, so the same value is text
     * in one and a number in the other.
     */
    @SerializedName("TaskAge")
    @Expose
    public String taskAge;
    /**
     * Declared as Object, so the Java type follows the JSON: text gives String, a number Double,
     * null stays null.
     */
    @SerializedName("Reservation_call_sid")
    @Expose
    public Object reservationCallSid;
    /**
     * The flags from call_canceled to call_summary_available are text as well; this class holds
     * them as sent and decides nothing from them.
     */
    @SerializedName("call_canceled")
    @Expose
    public String callCanceled;
    @SerializedName("call_ended")
    @Expose
    public String callEnded;
    @SerializedName("call_answered")
    @Expose
    public String callAnswered;
    @SerializedName("call_summary_available")
    @Expose
    public String callSummaryAvailable;

}
