/*
 * Holds one task record: Gson fills the public fields from the JSON keys in their annotations, and
 * code can also build a partial record through the two-argument constructor. That constructor is
 * the only one, so Gson has no no-argument constructor to call and creates instances without
 * running it. A parsed object's intFullName and taskAttributesConferenceSid therefore come only
 * from the JSON. Every field but callEndReason is a String, so numeric JSON values are held as
 * text.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsTwilioTaskData {

    @SerializedName("TaskSid")
    @Expose
    public String taskSid;
    @SerializedName("id")
    @Expose
    public String id;
    /**
     * client_account_id, client_id and int_id are separate keys read into separate fields; none is
     * derived from another.
     */
    @SerializedName("client_account_id")
    @Expose
    public String clientAccountId;
    @SerializedName("client_id")
    @Expose
    public String clientId;
    @SerializedName("client_full_name")
    @Expose
    public String clientFullName;
    @SerializedName("int_id")
    @Expose
    public String intId;
    @SerializedName("client_phone")
    @Expose
    public String clientPhone;
    @SerializedName("client_sip")
    @Expose
    public String clientSip;
    @SerializedName("int_sip")
    @Expose
    public String intSip;
    @SerializedName("int_phone")
    @Expose
    public String intPhone;
    @SerializedName("client_pin")
    @Expose
    public String clientPin;
    @SerializedName("TaskAttributes_selected_language")
    @Expose
    public String taskAttributesSelectedLanguage;
    @SerializedName("TaskAttributes_call_sid")
    @Expose
    public String taskAttributesCallSid;
    @SerializedName("call_canceled")
    @Expose
    public String callCanceled;
    /**
     * Object, so its Java type follows the JSON: text gives String, a number Double, null stays
     * null, while call_canceled beside it is always a String.
     */
    @SerializedName("call_end_reason")
    @Expose
    public Object callEndReason;
    @SerializedName("customer_care")
    @Expose
    public String customerCare;
    @SerializedName("normal_call_rate")
    @Expose
    public String normalCallRate;
    @SerializedName("third_party_call_rate")
    @Expose
    public String thirdPartyCallRate;
    @SerializedName("created")
    @Expose
    public String created;
    @SerializedName("WorkspaceName")
    @Expose
    public String workspaceName;
    @SerializedName("call_ended")
    @Expose
    public String callEnded;
    @SerializedName("call_answered")
    @Expose
    public String callAnswered;
    @SerializedName("updated")
    @Expose
    public String updated;
    @SerializedName("WorkflowSid")
    @Expose
    public String workflowSid;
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
    /**
     * TaskAge and TaskPriority are text here, although the call-status class reads TaskAge as an
     * Integer.
     */
    @SerializedName("TaskAge")
    @Expose
    public String taskAge;
    @SerializedName("TaskPriority")
    @Expose
    public String taskPriority;
    @SerializedName("ResourceSid")
    @Expose
    public String resourceSid;
    /**
     * AccountSid and TaskAttributes_account_sid are distinct keys with distinct fields, so one may
     * be filled while the other stays null.
     */
    @SerializedName("AccountSid")
    @Expose
    public String accountSid;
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
    @SerializedName("TaskQueueName")
    @Expose
    public String taskQueueName;
    /**
     * Participant keys are single strings; a JSON array here makes Gson throw rather than convert
     * it.
     */
    @SerializedName("TaskAttributes_conference_participants_worker")
    @Expose
    public String taskAttributesConferenceParticipantsWorker;
    @SerializedName("TaskAttributes_conference_participants_customer")
    @Expose
    public String taskAttributesConferenceParticipantsCustomer;
    @SerializedName("int_full_name")
    @Expose
    public String intFullName;
    @SerializedName("TaskAttributes_conference_sid")
    @Expose
    public String taskAttributesConferenceSid;

    /**
     * Leaves every other field null; Gson does not call it when parsing, so values given here
     * matter only for objects built in code.
     */
    public WsTwilioTaskData(String intFullName, String taskAttributesConferenceSid) {
        this.intFullName = intFullName;
        this.taskAttributesConferenceSid = taskAttributesConferenceSid;
    }
}
