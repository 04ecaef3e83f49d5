/*
 * Holds one JSON message as Gson reads it: each public field is filled from the key named in its
 * @SerializedName, and the class has no logic of its own. Room, task, client and call-rate keys
 * sit side by side in one flat object. A key the message omits leaves its field null, or 0 for the
 * primitive guestLimit. @Expose changes nothing unless the Gson instance is built to skip
 * unannotated fields, and every field here carries it, so either way all of them are mapped.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WsTwilioAccessTokenVideoRomInfo {

    /**
     * Keys such as sid, status, url, links, dateCreated and dateUpdated belong to more than one
     * object of the reply; the suffixed fields below take them under keys of their own (the field
     * names), since Gson refuses a class that declares one key twice.
     */
    @SerializedName("sid")
    @Expose
    public String sid;
    @SerializedName("accountSid")
    @Expose
    public String accountSid;
    @SerializedName("dateCreated")
    @Expose
    public String dateCreated;
    @SerializedName("dateUpdated")
    @Expose
    public String dateUpdated;
    /**
     * Integer fields take only whole numbers: a JSON 12.5 makes Gson throw JsonSyntaxException for
     * the whole message, while a quoted "12" is still read as 12. The same applies to every
     * Integer field below.
     */
    @SerializedName("id")
    @Expose
    public Integer id;
    /**
     * Read as a Boolean, so a JSON true or false sets it directly, while a JSON string goes
     * through Boolean.parseBoolean: "true" in any case gives true and any other text gives false
     * rather than an error. The String fields status_VideoRome and status_VideoCall read separate
     * keys.
     */
    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("uniqueName")
    @Expose
    public String uniqueName;
    @SerializedName("status_VideoRome")
    @Expose
    public String status_VideoRome;
    @SerializedName("maxParticipants")
    @Expose
    public Integer maxParticipants;
    /**
     * Declared as Object, so Gson picks the Java type from the JSON: a number arrives as Double
     * (60 becomes 60.0), text as String, an object as a map, an array as a list and null as null.
     * Check the type before casting, here and in the other Object fields.
     */
    @SerializedName("duration")
    @Expose
    public Object duration;
    @SerializedName("language")
    @Expose
    public String language;
    @SerializedName("statusCallback")
    @Expose
    public String statusCallback;
    @SerializedName("statusCallbackMethod")
    @Expose
    public String statusCallbackMethod;
    @SerializedName("endTime")
    @Expose
    public Object endTime;
    /**
     * The = null initializer only restates the default, so a missing key leaves a null list, not
     * an empty one.
     */
    @SerializedName("videoCodecs")
    @Expose
    public List<String> videoCodecs = null;
    @SerializedName("enableTurn")
    @Expose
    public Boolean enableTurn;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("links")
    @Expose
    public Object links;
    @SerializedName("videoCallData")
    @Expose
    public Object videoCallData;
    @SerializedName("recordParticipantsOnConnect")
    @Expose
    public Boolean recordParticipantsOnConnect;
    @SerializedName("videoTask")
    @Expose
    public Object videoTask;
    @SerializedName("sid_videoTask")
    @Expose
    public String sid_videoTask;
    @SerializedName("accountSid_videoTask")
    @Expose
    public String accountSid_videoTask;
    /**
     * Here the JSON key (task_sid) differs from the field name; renaming the field is harmless,
     * but editing the annotation changes which key fills it. The same holds for taskQueue,
     * roomName, clientId and the other snake_case keys.
     */
    @SerializedName("task_sid")
    @Expose
    public String taskSid;
    @SerializedName("data")
    @Expose
    public Object data;
    @SerializedName("taskQueueSid")
    @Expose
    public String taskQueueSid;
    @SerializedName("taskQueueFriendlyName")
    @Expose
    public String taskQueueFriendlyName;
    @SerializedName("taskChannelSid")
    @Expose
    public String taskChannelSid;
    @SerializedName("taskChannelUniqueName")
    @Expose
    public String taskChannelUniqueName;
    @SerializedName("workspaceSid")
    @Expose
    public String workspaceSid;
    @SerializedName("dateCreated_videoTask")
    @Expose
    public String dateCreated_videoTask;
    @SerializedName("dateUpdated_videoTask")
    @Expose
    public String dateUpdated_videoTask;
    @SerializedName("status_VideoCall")
    @Expose
    public String status_VideoCall;
    @SerializedName("priority")
    @Expose
    public Integer priority;
    @SerializedName("age")
    @Expose
    public Integer age;
    @SerializedName("workflowSid")
    @Expose
    public String workflowSid;
    @SerializedName("taskQueueEnteredDate")
    @Expose
    public String taskQueueEnteredDate;
    @SerializedName("assignmentStatus")
    @Expose
    public String assignmentStatus;
    @SerializedName("attributes")
    @Expose
    public String attributes;
    @SerializedName("addons")
    @Expose
    public String addons;
    @SerializedName("workflowFriendlyName")
    @Expose
    public String workflowFriendlyName;
    @SerializedName("timeout")
    @Expose
    public Integer timeout;
    @SerializedName("reason")
    @Expose
    public Object reason;
    @SerializedName("url_videoTask")
    @Expose
    public String url_videoTask;
    @SerializedName("recordings")
    @Expose
    public String recordings;
    @SerializedName("links_videoTask")
    @Expose
    public Object links_videoTask;
    @SerializedName("workspace")
    @Expose
    public String workspace;
    @SerializedName("workflow")
    @Expose
    public String workflow;
    @SerializedName("task_queue")
    @Expose
    public String taskQueue;
    @SerializedName("participants")
    @Expose
    public String participants;
    @SerializedName("reservations")
    @Expose
    public String reservations;
    @SerializedName("room_name")
    @Expose
    public String roomName;
    @SerializedName("room_sid")
    @Expose
    public String roomSid;
    /**
     * The only primitive field: a missing key or a JSON null leaves it 0, so 0 cannot be told
     * apart from an absent value, unlike the Integer fields, which stay null.
     */
    @SerializedName("guestLimit")
    @Expose
    public int guestLimit;
    @SerializedName("mediaRegion")
    @Expose
    public String mediaRegion;
    @SerializedName("accessToken")
    @Expose
    public String accessToken;
    @SerializedName("created")
    @Expose
    public String created;
    @SerializedName("updated")
    @Expose
    public String updated;
    @SerializedName("videoRoom")
    @Expose
    public Object videoRoom;
    @SerializedName("client_id")
    @Expose
    public String clientId;
    @SerializedName("client_full_name")
    @Expose
    public String clientFullName;
    @SerializedName("client_phone")
    @Expose
    public String clientPhone;
    @SerializedName("client_device_id")
    @Expose
    public String clientDeviceId;
    @SerializedName("client_account_id")
    @Expose
    public String clientAccountId;
    @SerializedName("client_sip")
    @Expose
    public String clientSip;
    @SerializedName("third_party_call_rate")
    @Expose
    public Integer thirdPartyCallRate;
    @SerializedName("call_rate")
    @Expose
    public Integer callRate;
    @SerializedName("call_connected")
    @Expose
    public Integer callConnected;
    @SerializedName("call_failed")
    @Expose
    public Integer callFailed;
    @SerializedName("total_third_party_call_duration")
    @Expose
    public Integer totalThirdPartyCallDuration;
    @SerializedName("call_duration")
    @Expose
    public Integer callDuration;
    @SerializedName("call_mode")
    @Expose
    public String callMode;


}
