/*
 * Holds one call participant decoded from JSON by Gson, together with client-side state that the
 * JSON does not carry. The three annotated top-level fields map the keys "data", "participantType"
 * and "status", and the nested Data class maps the per-call record under "data". The unannotated
 * fields (the view, the remote video track, the pin, render and reconnecting flags, the position
 * and the audio and video strings) are filled in after parsing, either through the setters or
 * directly by code in the same package, since they are package-private. Every setter only assigns
 * its argument and every getter returns the stored reference, so nothing is validated or copied.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.twilio.video.RemoteVideoTrack;

/**
 * Model class for each Participant
 */
public class ParticipantData {

   CustomeView view;
    /**
     * Decoded from the JSON key "data". It is null when that key is absent or JSON null, so a
     * caller must check getData() before reading a name or id from it.
     */
    @Expose
    @SerializedName("data")
    private Data data;
    /**
     * Raw string from "participantType". Nothing in this class restricts it to a set of known
     * values.
     */
    @Expose
    @SerializedName("participantType")
    private String participantType;
    /**
     * Boxed, so a missing "status" key leaves null rather than false. Unboxing getStatus() in a
     * condition would then throw NullPointerException.
     */
    @Expose
    @SerializedName("status")
    private Boolean status;
    /**
     * Starts as the empty string and changes only through setVideoValue or package access. By
     * contrast, audioValue below starts non-empty.
     */
    private String videoValue = "";
    /**
     * Defaults to "Enable", so a fresh participant reports that string until setAudioValue stores
     * another. No code in this class compares against it.
     */
    private String audioValue = "Enable";
    /**
     * Remote video track object from the Twilio Video SDK attached to this participant. It is null
     * until setRemoteVideoTrack is called, so callers need a null check before using it.
     */
    RemoteVideoTrack remoteVideoTrack;
    /**
     * Both flags start as Boolean.FALSE, so their getters return false, not null, on a fresh
     * object. A setter given null stores null, and a later unboxing of that value throws.
     */
    Boolean isVideoRender=false,isPin=false;
    /**
     * Defaults to 0, so getOrginalPos cannot tell an unset value from a stored 0.
     */
    int OrginalPos = 0;
    /**
     * Starts false and follows the same boxed-null rule as the pin and render flags above.
     */
    Boolean isReconnecting=false;

    public Boolean getReconnecting() {
        return isReconnecting;
    }

    public void setReconnecting(Boolean reconnecting) {
        isReconnecting = reconnecting;
    }

    public int getOrginalPos() {
        return OrginalPos;
    }

    public void setOrginalPos(int orginalPos) {
        OrginalPos = orginalPos;
    }

    public Boolean getPin() {
        return isPin;
    }

    public void setPin(Boolean pin) {
        isPin = pin;
    }

    public Boolean getVideoRender() {
        return isVideoRender;
    }

    public void setVideoRender(Boolean videoRender) {
        isVideoRender = videoRender;
    }


    public CustomeView getView() {
        return view;
    }

    public void setView(CustomeView view) {
        this.view = view;
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return remoteVideoTrack;
    }

    public void setRemoteVideoTrack(RemoteVideoTrack remoteVideoTrack) {
        this.remoteVideoTrack = remoteVideoTrack;
    }

    public String getVideoValue() {
        return videoValue;
    }

    public void setVideoValue(String videoValue) {
        this.videoValue = videoValue;
    }

    public String getAudioValue() {
        return audioValue;
    }

    public void setAudioValue(String audioValue) {
        this.audioValue = audioValue;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getParticipantType() {
        return participantType;
    }

    public void setParticipantType(String participantType) {
        this.participantType = participantType;
    }

    /**
     * Returns the stored reference, not a copy, so changes made through the returned Data alter
     * this participant's data directly.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested class, so Gson can build it through its implicit no-arg constructor without an
     * outer ParticipantData instance. That constructor also runs the field initializers, which is
     * how name keeps its default.
     */
    public static class Data {

        /**
         * Starts as the empty string, so a response without a "name" key yields "" instead of
         * null. An explicit JSON null still overwrites it with null.
         */
        @Expose
        @SerializedName("name")
        private String name="";
        @Expose
        @SerializedName("email")
        private String email;
        /**
         * Integer fields accept JSON numbers, and Gson also accepts a numeric string such as "1".
         * A fractional value like 1.5, or one beyond int range, makes parsing fail, and an absent
         * key leaves null.
         */
        @Expose
        @SerializedName("call_connected")
        private Integer callConnected;
        @Expose
        @SerializedName("call_failed")
        private Integer callFailed;
        /**
         * Typed as Object, so Gson picks the Java type from the JSON token: a string becomes
         * String, a number Double, an object a LinkedTreeMap and an array an ArrayList. The same
         * holds for completedTimestamp, workerSid and interpreterDeviceId, so callers check the
         * type before casting.
         */
        @Expose
        @SerializedName("call_failed_reason")
        private Object callFailedReason;
        @Expose
        @SerializedName("call_rate")
        private Integer callRate;
        @Expose
        @SerializedName("call_mode")
        private String callMode;
        @Expose
        @SerializedName("third_party_call_rate")
        private Integer thirdPartyCallRate;
        /**
         * Text status of this record, read from a "status" key one level below the outer Boolean
         * "status" of ParticipantData. The two share a JSON name but have different types.
         */
        @Expose
        @SerializedName("status")
        private String status;
        /**
         * Integer, unlike the Object-typed completedTimestamp. A value above 2147483647, the int
         * maximum, fails to parse.
         */
        @Expose
        @SerializedName("connected_timestamp")
        private Integer connectedTimestamp;
        /**
         * Object-typed, so a numeric value arrives as Double. For example, 1600000000 becomes
         * 1.6E9 and needs a cast and conversion before it can be compared with connectedTimestamp.
         */
        @Expose
        @SerializedName("completed_timestamp")
        private Object completedTimestamp;
        @Expose
        @SerializedName("created")
        private String created;
        @Expose
        @SerializedName("updated")
        private String updated;
        @Expose
        @SerializedName("call_duration")
        private Integer callDuration;
        @Expose
        @SerializedName("total_third_party_call_duration")
        private Integer totalThirdPartyCallDuration;
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("task_sid")
        private String taskSid;
        @Expose
        @SerializedName("reservation_sid")
        private String reservationSid;
        @Expose
        @SerializedName("room_sid")
        private String roomSid;
        @Expose
        @SerializedName("crm_opi_call_id")
        private String crmOpiCallId;
        @Expose
        @SerializedName("room_name")
        private String roomName;
        @Expose
        @SerializedName("language")
        private String language;
        @Expose
        @SerializedName("worker_sid")
        private Object workerSid;
        @Expose
        @SerializedName("interpreter_id")
        private String interpreterId;
        @Expose
        @SerializedName("interpreter_sip")
        private String interpreterSip;
        @Expose
        @SerializedName("interpreter_device_id")
        private Object interpreterDeviceId;
        @Expose
        @SerializedName("interpreter_full_name")
        private String interpreterFullName;
        @Expose
        @SerializedName("interpreter_phone")
        private String interpreterPhone;
        @Expose
        @SerializedName("client_id")
        private String clientId;
        @Expose
        @SerializedName("client_account_id")
        private String clientAccountId;
        @Expose
        @SerializedName("client_sip")
        private String clientSip;
        @Expose
        @SerializedName("client_device_id")
        private String clientDeviceId;
        @Expose
        @SerializedName("client_full_name")
        private String clientFullName;
        @Expose
        @SerializedName("client_phone")
        private String clientPhone;
        /**
         * Read from the plain "sip" key, separate from "interpreter_sip" and "client_sip". The
         * three are stored independently, and none is derived from another here.
         */
        @Expose
        @SerializedName("sip")
        private String sip;

        public String getSip() {
            return sip;
        }

        public void setSip(String sip) {
            this.sip = sip;
        }

        /**
         * Returns "" rather than null for a fresh Data, or for one parsed without a "name" key.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public Integer getCallConnected() {
            return callConnected;
        }

        public void setCallConnected(Integer callConnected) {
            this.callConnected = callConnected;
        }

        public Integer getCallFailed() {
            return callFailed;
        }

        public void setCallFailed(Integer callFailed) {
            this.callFailed = callFailed;
        }

        public Integer getCallDuration() {
            return callDuration;
        }

        public void setCallDuration(Integer callDuration) {
            this.callDuration = callDuration;
        }

        public Integer getTotalThirdPartyCallDuration() {
            return totalThirdPartyCallDuration;
        }

        public void setTotalThirdPartyCallDuration(Integer totalThirdPartyCallDuration) {
            this.totalThirdPartyCallDuration = totalThirdPartyCallDuration;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getTaskSid() {
            return taskSid;
        }

        public void setTaskSid(String taskSid) {
            this.taskSid = taskSid;
        }

        public String getReservationSid() {
            return reservationSid;
        }

        public void setReservationSid(String reservationSid) {
            this.reservationSid = reservationSid;
        }

        public String getRoomSid() {
            return roomSid;
        }

        public void setRoomSid(String roomSid) {
            this.roomSid = roomSid;
        }

        public String getCrmOpiCallId() {
            return crmOpiCallId;
        }

        public void setCrmOpiCallId(String crmOpiCallId) {
            this.crmOpiCallId = crmOpiCallId;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        /**
         * Returns the raw Object that Gson produced, whose type depends on the JSON token, as with
         * callFailedReason.
         */
        public Object getWorkerSid() {
            return workerSid;
        }

        public void setWorkerSid(Object workerSid) {
            this.workerSid = workerSid;
        }

        public String getInterpreterId() {
            return interpreterId;
        }

        public void setInterpreterId(String interpreterId) {
            this.interpreterId = interpreterId;
        }

        public String getInterpreterSip() {
            return interpreterSip;
        }

        public void setInterpreterSip(String interpreterSip) {
            this.interpreterSip = interpreterSip;
        }

        public Object getInterpreterDeviceId() {
            return interpreterDeviceId;
        }

        public void setInterpreterDeviceId(Object interpreterDeviceId) {
            this.interpreterDeviceId = interpreterDeviceId;
        }

        public String getInterpreterFullName() {
            return interpreterFullName;
        }

        public void setInterpreterFullName(String interpreterFullName) {
            this.interpreterFullName = interpreterFullName;
        }

        public String getInterpreterPhone() {
            return interpreterPhone;
        }

        public void setInterpreterPhone(String interpreterPhone) {
            this.interpreterPhone = interpreterPhone;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getClientAccountId() {
            return clientAccountId;
        }

        public void setClientAccountId(String clientAccountId) {
            this.clientAccountId = clientAccountId;
        }

        public String getClientSip() {
            return clientSip;
        }

        public void setClientSip(String clientSip) {
            this.clientSip = clientSip;
        }

        public String getClientDeviceId() {
            return clientDeviceId;
        }

        public void setClientDeviceId(String clientDeviceId) {
            this.clientDeviceId = clientDeviceId;
        }

        public String getClientFullName() {
            return clientFullName;
        }

        public void setClientFullName(String clientFullName) {
            this.clientFullName = clientFullName;
        }

        public String getClientPhone() {
            return clientPhone;
        }

        public void setClientPhone(String clientPhone) {
            this.clientPhone = clientPhone;
        }

        public Object getCallFailedReason() {
            return callFailedReason;
        }

        public void setCallFailedReason(Object callFailedReason) {
            this.callFailedReason = callFailedReason;
        }

        public Integer getCallRate() {
            return callRate;
        }

        public void setCallRate(Integer callRate) {
            this.callRate = callRate;
        }

        public String getCallMode() {
            return callMode;
        }

        public void setCallMode(String callMode) {
            this.callMode = callMode;
        }

        public Integer getThirdPartyCallRate() {
            return thirdPartyCallRate;
        }

        public void setThirdPartyCallRate(Integer thirdPartyCallRate) {
            this.thirdPartyCallRate = thirdPartyCallRate;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Integer getConnectedTimestamp() {
            return connectedTimestamp;
        }

        public void setConnectedTimestamp(Integer connectedTimestamp) {
            this.connectedTimestamp = connectedTimestamp;
        }

        public Object getCompletedTimestamp() {
            return completedTimestamp;
        }

        public void setCompletedTimestamp(Object completedTimestamp) {
            this.completedTimestamp = completedTimestamp;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getUpdated() {
            return updated;
        }

        public void setUpdated(String updated) {
            this.updated = updated;
        }

    }
}
