/*
 * Holds one reservation record as Gson fills it: each public field takes the JSON key in its
 * annotation, and the class has no constructor or method of its own. Every value but two,
 * including ages, priorities, durations and the call flags, is a String, so numbers arrive as
 * their text. Only taskAttributesClientroomname and callEndTime are Object, and they take whatever
 * JSON type is sent. Many keys, such as TaskSid, WorkerSid and the TaskAttributes_ group, repeat
 * those in the task and event-history classes with the same spelling.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsTwilioReservationData {

    /**
     * Keys are matched case-sensitively and come in mixed styles: TaskAttributes_ prefixes,
     * Pascal-case Sids and snake_case client and int keys.
     */
    @SerializedName("TaskAttributes_selected_language")
    @Expose
    public String taskAttributesSelectedLanguage;
    @SerializedName("TaskAttributes_call_sid")
    @Expose
    public String taskAttributesCallSid;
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
    @SerializedName("ReservationSid")
    @Expose
    public String reservationSid;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("int_id")
    @Expose
    public String intId;
    @SerializedName("client_id")
    @Expose
    public String clientId;
    @SerializedName("client_pin")
    @Expose
    public String clientPin;
    @SerializedName("ResourceSid")
    @Expose
    public String resourceSid;
    @SerializedName("TaskSid")
    @Expose
    public String taskSid;
    @SerializedName("TaskAssignmentStatus")
    @Expose
    public String taskAssignmentStatus;
    @SerializedName("WorkspaceSid")
    @Expose
    public String workspaceSid;
    @SerializedName("TaskQueueSid")
    @Expose
    public String taskQueueSid;
    @SerializedName("TaskChannelSid")
    @Expose
    public String taskChannelSid;
    @SerializedName("WorkflowSid")
    @Expose
    public String workflowSid;
    /**
     * TaskAge and TaskPriority are text here: a JSON number 30 becomes "30", so comparing them as
     * numbers needs parsing first.
     */
    @SerializedName("TaskAge")
    @Expose
    public String taskAge;
    @SerializedName("TaskPriority")
    @Expose
    public String taskPriority;
    /**
     * Object, so a JSON object arrives as a map, a string as String and null as null; cast only
     * after checking the type.
     */
    @SerializedName("TaskAttributes_clientroomname")
    @Expose
    public Object taskAttributesClientroomname;
    @SerializedName("TaskAttributes_conference_sid")
    @Expose
    public String taskAttributesConferenceSid;
    @SerializedName("WorkerActivityName")
    @Expose
    public String workerActivityName;
    @SerializedName("WorkerName")
    @Expose
    public String workerName;
    @SerializedName("WorkerSid")
    @Expose
    public String workerSid;
    @SerializedName("WorkerActivitySid")
    @Expose
    public String workerActivitySid;
    @SerializedName("WorkerAttributes_contact_uri")
    @Expose
    public String workerAttributesContactUri;
    @SerializedName("TaskQueueName")
    @Expose
    public String taskQueueName;
    @SerializedName("TaskAttributes_account_sid")
    @Expose
    public String taskAttributesAccountSid;
    @SerializedName("TaskAttributes_api_version")
    @Expose
    public String taskAttributesApiVersion;
    @SerializedName("TaskAttributes_application_sid")
    @Expose
    public String taskAttributesApplicationSid;
    @SerializedName("TaskAttributes_called")
    @Expose
    public String taskAttributesCalled;
    @SerializedName("TaskAttributes_caller")
    @Expose
    public String taskAttributesCaller;
    @SerializedName("TaskAttributes_direction")
    @Expose
    public String taskAttributesDirection;
    @SerializedName("TaskAttributes_from")
    @Expose
    public String taskAttributesFrom;
    @SerializedName("TaskAttributes_to")
    @Expose
    public String taskAttributesTo;
    @SerializedName("TaskChannelUniqueName")
    @Expose
    public String taskChannelUniqueName;
    @SerializedName("AccountSid")
    @Expose
    public String accountSid;
    @SerializedName("WorkerAttributes_languages")
    @Expose
    public String workerAttributesLanguages;
    @SerializedName("WorkspaceName")
    @Expose
    public String workspaceName;
    @SerializedName("TaskAttributes_calltype")
    @Expose
    public String taskAttributesCalltype;
    /**
     * Start time is a String but end time below is Object, so a numeric or null end time keeps its
     * JSON type rather than becoming text.
     */
    @SerializedName("call_start_time")
    @Expose
    public String callStartTime;
    @SerializedName("call_end_time")
    @Expose
    public Object callEndTime;
    @SerializedName("call_duration")
    @Expose
    public String callDuration;
    @SerializedName("third_party_call")
    @Expose
    public String thirdPartyCall;
    /**
     * The four call_ flags are text values kept as sent; nothing here derives one from another or
     * checks that only one is set.
     */
    @SerializedName("call_ended")
    @Expose
    public String callEnded;
    @SerializedName("call_answered")
    @Expose
    public String callAnswered;
    @SerializedName("call_declined")
    @Expose
    public String callDeclined;
    @SerializedName("call_missed")
    @Expose
    public String callMissed;
    @SerializedName("updated")
    @Expose
    public String updated;
    @SerializedName("created")
    @Expose
    public String created;
    /**
     * The conference participant keys are single strings; if the JSON sent an array or object
     * here, Gson would throw JsonSyntaxException instead of converting it.
     */
    @SerializedName("TaskAttributes_conference_participants_worker")
    @Expose
    public String taskAttributesConferenceParticipantsWorker;
    @SerializedName("TaskAttributes_conference_participants_customer")
    @Expose
    public String taskAttributesConferenceParticipantsCustomer;

}
