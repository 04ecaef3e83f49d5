package com.garrefen.interpret.services;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.CallActivity;
import com.garrefen.interpret.data_classes.DIActiveCallData;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DICallEventError;
import com.garrefen.interpret.data_types.DICallEventStatus;
import com.garrefen.interpret.data_types.DICallType;
import com.garrefen.interpret.data_types.DICreditsWarningType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.GenerateLinkData;
import com.garrefen.interpret.http_client.ParticipantData;
import com.garrefen.interpret.http_client.WsTwilioAccessTokenVideoRomInfo;
import com.garrefen.interpret.http_client.WsTwilioCallStatus;
import com.garrefen.interpret.utility_classes.MethodNamesAndToastShowing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalParticipant;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.github.sac.Socket;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a video call for CallActivity, which binds to it. The caller asks the server for a video
 * room (the initiateVideoCall web service); a guest joins one with the meeting id and password of
 * an invite over the real-time socket. Either way the service then subscribes to its own channel
 * (named by the sip of its reply), on which the server reports who joins and leaves the room, the
 * call's time and credits and the end of the call, and connects the room with the local camera and
 * microphone tracks. A hang-up is published on that channel; its acknowledgement
 * (hangUpAcknowledged) tears the call down. The service starts itself for the length of a call,
 * so the call survives the activity unbinding.
 */
public class DICallServiceVideo extends DICallServiceBase<DICallServiceVideo.DICallServiceVideoListener> {


    public interface DICallServiceVideoListener extends AudioStateListener {
        void onVideoRoomConnected();

        /**
         * change is "name" (changed holds who joined) or "Remove" (who left, and the entry of this
         * device once it is the only other party left); position is where the change happened.
         */
        void onParticipantsChanged(ArrayList<ParticipantData> participants, String change, int position, List<ParticipantData> changed);

        void onVideoCallMessage(String message, String type);

        void onVideoCallNetworkMessage(String message, String status);

        void onThreeMinuteWarning(String message);

        void onAutoRechargeMessage(String message, String title, String status);

        void onInviteLinkGenerated(GenerateLinkData link);

        void onEmailInviteSent(String message);

        void onVideoCallTimeUpdated(int callDurationSeconds);

        /** result: "ok" for a call that took place, "cancel" for one that did not */
        void onVideoCallEnded(String result);

        void onVideoCallError(String message);
    }

    /**
     * In-process binding only: the binder hands out the service object itself.
     */
    public class LocalBinder extends Binder {
        public DICallServiceVideo getService() {
            return DICallServiceVideo.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Socket acknowledgements and channel messages arrive on other threads. Posting them here
     * keeps all call state on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // The reply models mark what they read with @Expose; ParticipantData also holds views and tracks.
    private final Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    // State of the call; hangUpAcknowledged reads and resets it when the hang-up is acknowledged.
    Room mActiveCall;
    Socket socket;
    Socket.Channel channel;
    LocalParticipant localParticipant;
    ArrayList<ParticipantData> participantDataList;
    // An interpreter (or customer care) took part, so hanging up ends the call instead of cancelling it.
    boolean interpreterJoined;
    // Set before a deliberate teardown, so the room's disconnect is not taken for a dropped call.
    boolean isCallEndServiceCalling;
    // How often the room was connected in this call: once at most.
    int mRoomAlready;
    // The server created (or found) the room of this call, so it is told when the call is given up.
    boolean mRoomAlreadyCreated;
    boolean is_Room_Connected;
    // The call screen shows the call disconnecting: of what the server reports meanwhile only the
    // end of the call is passed on.
    boolean callDisconnecting;

    private WsTwilioAccessTokenVideoRomInfo mRoomInfo;
    private boolean mGuest;
    private LocalAudioTrack mLocalAudioTrack;
    private LocalVideoTrack mLocalVideoTrack;
    private CameraCapturer mCameraCapturer;

    // The timer task: gives the call up when the socket does not answer in time.
    private final Runnable mTimerTask = () -> failCall(DICallEventError.ERROR_WEBSOCKET_TIMEOUT);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public DICallServiceVideo() {
        // Video uses its own notification ids and starts with the speaker on.
        super("video", 14, 15, true);
    }

    @Override
    public void onDestroy() {
        // The room is disconnected before the tracks it uses are released. Pending posts are then
        // dropped, so no late socket reply runs on a destroyed service.
        tearDown();
        releaseLocalTracks();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public LocalVideoTrack getLocalVideoTrack() {
        return mLocalVideoTrack;
    }

    public Room getRoom() {
        return mActiveCall;
    }

    /** Everyone in the call but this device, and this device's entry once the call screen added it. */
    public ArrayList<ParticipantData> getParticipants() {
        // This is null after an acknowledged hang-up, until the next call starts.
        return participantDataList;
    }

    /** The call screen reordered the participants (pinning one): the service keeps that order. */
    public void setParticipants(ArrayList<ParticipantData> participants) {
        // The list is shared by reference: later joins and leaves change the very list the call
        // screen passed in.
        participantDataList = participants;
    }

    public void setCallDisconnecting() {
        callDisconnecting = true;
    }

    //*****************
    //** Starting a call
    //*****************

    /** Starts a video call with an interpreter of the language. */
    public void initiateVideoCall(String language) {
        // startCall leaves the status at FETCHING_TOKEN. Every reply below checks for that status,
        // so a reply that lands after a hang-up or failure is dropped.
        startCall(language);
        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
        service.getTwilioAccessToken(MethodNamesAndToastShowing.INITIATE_VIDEO_CALL, deviceId(), MethodNamesAndToastShowing.VIDEO,
                language, DIUser.get().getUserId()).enqueue(new Callback<WsTwilioAccessTokenVideoRomInfo>() {
            @Override
            public void onResponse(@NonNull Call<WsTwilioAccessTokenVideoRomInfo> call, @NonNull Response<WsTwilioAccessTokenVideoRomInfo> response) {
                WsTwilioAccessTokenVideoRomInfo room = response.body();
                if (mCallParameters.callStatus != DICallEventStatus.FETCHING_TOKEN) {
                    return;
                }
                // A reply without a true status or without a non-empty access token fails the
                // call.
                if (room == null || !Boolean.TRUE.equals(room.status) || room.accessToken == null || room.accessToken.isEmpty()) {
                    failCall(DICallEventError.ERROR_TOKEN);
                } else {
                    roomReady(room);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsTwilioAccessTokenVideoRomInfo> call, @NonNull Throwable t) {
                if (mCallParameters.callStatus == DICallEventStatus.FETCHING_TOKEN) {
                    failCall(DICallEventError.ERROR_TOKEN);
                }
            }
        });
    }

    /**
     * Joins the call of an invite as a guest: the server checks the meeting id and password (and
     * the call's guest limit) and answers like initiateVideoCall.
     */
    public void joinVideoCall(String meetingId, String password, String name) {
        // A guest's language stays empty until the server's reply supplies it.
        startCall("");
        // This is set after startCall, because startCall resets mGuest.
        mGuest = true;
        // The join request itself travels over the socket, so it is opened here. roomReady then
        // reuses it, because openSocket only creates one when none exists.
        openSocket();
        JSONObject request = json(MethodNamesAndToastShowing.ID, meetingId);
        put(request, MethodNamesAndToastShowing.PASSWORD, password);
        put(request, MethodNamesAndToastShowing.NAME, name);
        put(request, MethodNamesAndToastShowing.DEVICE_ID, deviceId());
        socket.emit(MethodNamesAndToastShowing.JOIN, request, (event, error, data) -> mHandler.post(() -> {
            if (mCallParameters.callStatus != DICallEventStatus.FETCHING_TOKEN) {
                return;
            }
            if (error != null || data == null) {
                // The server's error is shown to the user as it is.
                failCall(DICallEventError.ERROR_TOKEN, error != null ? String.valueOf(error) : getString(R.string.message_call_connect_failure));
            } else {
                roomReady(mGson.fromJson(data.toString(), WsTwilioAccessTokenVideoRomInfo.class));
            }
        }));
    }

    private void startCall(String language) {
        // A fresh object per call keeps the last call's error, duration and warnings from carrying
        // over. Holders of the old object keep the old one.
        mCallParameters = new DIActiveCallData();
        mCallParameters.callType = DICallType.VIDEO;
        mCallParameters.language = language != null ? language : "";
        participantDataList = new ArrayList<>();
        interpreterJoined = isCallEndServiceCalling = callDisconnecting = is_Room_Connected = mRoomAlreadyCreated = mGuest = false;
        mRoomAlready = 0;
        // Starting the service keeps the call alive after the activity unbinds; stopSelf in
        // finishCall ends that.
        startService(new Intent(this, DICallServiceVideo.class));
        // The tracks are created before any room exists. mMicrophoneOn is not reset, so a mute
        // from the previous call carries into this one.
        mLocalAudioTrack = LocalAudioTrack.create(this, true);
        mCameraCapturer = new CameraCapturer(this, CameraCapturer.CameraSource.FRONT_CAMERA);
        mLocalVideoTrack = LocalVideoTrack.create(this, true, mCameraCapturer);
        applyMicrophoneState();
        setStatus(DICallEventStatus.FETCHING_TOKEN);
    }

    private void roomReady(WsTwilioAccessTokenVideoRomInfo room) {
        mRoomInfo = room;
        // From here on, giving up the call tells the server through the channel (giveUpRoom).
        mRoomAlreadyCreated = true;
        if (room.language != null && !room.language.isEmpty()) {
            mCallParameters.language = room.language;
        }
        // The guest limit is stored for everyone; the task and room sids only for calls this user
        // places.
        DIUser.get().setGuestLimit(this, room.guestLimit);
        if (!mGuest) {
            DIUser.get().setTaskSidOfLastCallMade(this, room.taskSid);
            DIUser.get().setRoomSidOfLastCallMade(this, room.roomSid);
        }
        setStatus(DICallEventStatus.STARTING_WEBSOCKET);
        openSocket();
        // The channel is named by this device's sip; the server addresses this device through it.
        channel = socket.createChannel(room.clientSip);
        channel.onMessage((name, data) -> mHandler.post(() -> onChannelMessage(String.valueOf(data))));
        channel.subscribe();
        // The timeout starts before the ping. The ping's acknowledgement cancels it; otherwise
        // failCall fires after SOCKET_TIMEOUT_MS.
        mHandler.postDelayed(mTimerTask, DICallService.SOCKET_TIMEOUT_MS);
        // The subscription is answered before this ping, so the server can reach the channel once
        // the ping comes back.
        socket.emit(MethodNamesAndToastShowing.CHECK_CALL_IN_PROGRESS, json(MethodNamesAndToastShowing.ROOM_SID, room.roomSid),
                (name, error, data) -> mHandler.post(() -> {
                    if (mCallParameters.callStatus != DICallEventStatus.STARTING_WEBSOCKET) {
                        return;
                    }
                    stopTimerTask();
                    if (error != null) {
                        failCall(DICallEventError.ERROR_WEBSOCKET_TIMEOUT);
                    } else {
                        connectRoom();
                    }
                }));
    }

    private void openSocket() {
        if (socket == null) {
            socket = new Socket(DICallService.SOCKET_URL);
            socket.connect();
        }
    }

    private void connectRoom() {
        // Only one room connect per call. The counter is reset by startCall and by an acknowledged
        // hang-up.
        if (mRoomAlready > 0) {
            return;
        }
        mRoomAlready++;
        setStatus(DICallEventStatus.CONNECTING_TO_TWILIO);
        ConnectOptions options = new ConnectOptions.Builder(mRoomInfo.accessToken)
                .roomName(mRoomInfo.roomName)
                .audioTracks(Collections.singletonList(mLocalAudioTrack))
                .videoTracks(Collections.singletonList(mLocalVideoTrack))
                .build();
        // mActiveCall is assigned before any callback can arrive. onConnected compares against it,
        // so callbacks of an earlier room are ignored.
        mActiveCall = Video.connect(this, options, mRoomListener);
    }

    private final Room.Listener mRoomListener = new Room.Listener() {
        @Override
        public void onConnected(Room room) {
            if (room != mActiveCall) {
                return;
            }
            is_Room_Connected = true;
            localParticipant = room.getLocalParticipant();
            setStatus(DICallEventStatus.CALL_IN_PROGRESS);
            for (DICallServiceVideoListener listener : mListeners) {
                listener.onVideoRoomConnected();
            }
            // The server takes this device into the call and answers with who is in it already.
            JSONObject request = json(MethodNamesAndToastShowing.ROOM_SID, mRoomInfo.roomSid);
            put(request, MethodNamesAndToastShowing.PARTICIPANTSIP, mRoomInfo.clientSip);
            socket.emit(MethodNamesAndToastShowing.CHECK_CONNECTED_PARTICIPANTSIP, request, (name, error, data) -> mHandler.post(() -> {
                // A reply that arrives after the call ended or failed is dropped.
                if (mCallParameters.callStatus != DICallEventStatus.CALL_IN_PROGRESS) {
                    return;
                }
                if (error != null) {
                    failCall(DICallEventError.ERROR_CALL_GENERAL);
                    return;
                }
                // A missing payload becomes the text "null", which Gson reads as null; that is why
                // present is checked below.
                ParticipantData[] present = mGson.fromJson(String.valueOf(data), ParticipantData[].class);
                if (present != null) {
                    for (ParticipantData party : present) {
                        // Parties already in the room are listed without a join message.
                        participantJoined(party, false);
                    }
                }
            }));
        }

        @Override
        public void onConnectFailure(Room room, TwilioException twilioException) {
            failCall(DICallEventError.ERROR_CALL_CONNECTION_FAILURE);
        }

        @Override
        public void onDisconnected(Room room, TwilioException twilioException) {
            // Deliberate teardowns set this flag first; any other disconnect counts as a dropped
            // call.
            if (!isCallEndServiceCalling) {
                failCall(DICallEventError.ERROR_CALL_DISCONNECTED);
            }
        }
    };

    //*************************
    //** Messages of the server
    //*************************

    void onChannelMessage(String message) {
        // Messages before the room connects, and after the call ends, are ignored.
        if (mCallParameters.callStatus != DICallEventStatus.CALL_IN_PROGRESS) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(message);
        } catch (JSONException e) {
            // Unparsable messages are dropped without a report.
            return;
        }
        // A missing type reads as "", which falls through to the default branch.
        String type = object.optString(MethodNamesAndToastShowing.TYPE);
        // While disconnecting (the call screen shows it) only the end of the call is passed on.
        if (callDisconnecting && !MethodNamesAndToastShowing.CALL_HANG_DONE.equals(type)) {
            return;
        }
        switch (type) {
            case MethodNamesAndToastShowing.VIDEO_CALL_DATA:
                participantJoined(mGson.fromJson(message, ParticipantData.class), true);
                break;
            case MethodNamesAndToastShowing.THIRD_PARTY_DROPPED:
                participantLeft(mGson.fromJson(message, ParticipantData.class), MethodNamesAndToastShowing.DROPPED_FROM_CALL);
                break;
            case MethodNamesAndToastShowing.THIRD_PARTY_HANG_COMPLETED:
                participantLeft(mGson.fromJson(message, ParticipantData.class), MethodNamesAndToastShowing.DISCONNECTED_FROM_CALL);
                break;
            case MethodNamesAndToastShowing.VIDEO_TASK_TIME_OUT:
                // No interpreter took the call: customer care is dialled into the room instead.
                mCallParameters.callRoutedToCustomerCare = true;
                for (DICallServiceVideoListener listener : mListeners) {
                    listener.onVideoCallNetworkMessage(MethodNamesAndToastShowing.CONNECTING_TO_CUSTOMER_CARE, MethodNamesAndToastShowing.THREE);
                }
                // No acknowledgement is awaited; the result arrives as a later channel message.
                socket.emit(MethodNamesAndToastShowing.DIAL_CUSTOMER_CARE, json(MethodNamesAndToastShowing.ROOM_SID, mRoomInfo.roomSid));
                break;
            case MethodNamesAndToastShowing.CALL_HANG_PROCESSING:
                message(MethodNamesAndToastShowing.CALL_AUTO_HANGING, MethodNamesAndToastShowing.ONE);
                break;
            case MethodNamesAndToastShowing.CALL_HANG_DONE:
                message(MethodNamesAndToastShowing.CALL_HANG_AUTO_DONE, MethodNamesAndToastShowing.ONE);
                break;
            case MethodNamesAndToastShowing.CALL_CHECK_THREE_MINUTES:
            case MethodNamesAndToastShowing.AUTO_RECHARGE_ENABLE:
            case MethodNamesAndToastShowing.AUTO_RECHARGE_SUCCESS:
            case MethodNamesAndToastShowing.AUTO_RECHARGE_FAILED:
                callStatusReported(mGson.fromJson(message, WsTwilioCallStatus.class));
                break;
            default:
                break;
        }
    }

    private void participantJoined(ParticipantData party, boolean announce) {
        ParticipantData.Data data = party != null ? party.getData() : null;
        // This skips a missing sip, this device's own sip and any party already listed. indexOf
        // never matches LOCAL entries.
        if (data == null || data.getSip() == null || data.getSip().equals(mRoomInfo.clientSip) || indexOf(data.getSip()) >= 0) {
            return;
        }
        boolean interpreter = MethodNamesAndToastShowing.INTERPRETER_C.equals(party.getParticipantType());
        if (interpreter) {
            interpreterJoined = true;
            mCallParameters.interpreterName = data.getInterpreterFullName();
        }
        participantDataList.add(party);
        // The new party is always appended, so its position is the last index.
        notifyParticipants(MethodNamesAndToastShowing.NAME, participantDataList.size() - 1, Collections.singletonList(party));
        if (announce) {
            // Once the call went to customer care, even an interpreter is announced by name.
            if (interpreter && !mCallParameters.callRoutedToCustomerCare) {
                message(mCallParameters.language + MethodNamesAndToastShowing.INTERPRETER_JOIN_CALL, MethodNamesAndToastShowing.TWO);
            } else {
                message(displayName(party) + MethodNamesAndToastShowing.JOIN_CALL, MethodNamesAndToastShowing.TWO);
            }
        }
    }

    /**
     * Takes a party off the call. Once a single other party is left, this device's own entry
     * (which the call screen adds for a group) goes too, so the call shows one party again.
     */
    private void participantLeft(ParticipantData party, String reason) {
        String sip = party != null && party.getData() != null ? party.getData().getSip() : null;
        if (sip == null) {
            return;
        }
        // The server took this device off the call, so it ends here without a hang-up round trip.
        if (sip.equals(mRoomInfo.clientSip)) {
            // This device was taken off the call.
            endCallWithoutServer();
            return;
        }
        int index = indexOf(sip);
        if (index < 0) {
            return;
        }
        List<ParticipantData> changed = new ArrayList<>();
        changed.add(participantDataList.remove(index));
        // For example, [A, B, local] minus A leaves [B, local]: 2 - 1 == 1, so local goes too and
        // the list becomes [B].
        if (participantDataList.size() - localEntries().size() == 1) {
            changed.addAll(localEntries());
            participantDataList.removeAll(localEntries());
        }
        // The position is clamped to the last index. Removing A from [A] leaves an empty list, and
        // the position becomes -1.
        notifyParticipants(MethodNamesAndToastShowing.REMOVE, Math.min(index, participantDataList.size() - 1), changed);
        // The first changed entry is always the party that left.
        message(displayName(changed.get(0)) + reason, MethodNamesAndToastShowing.THREE);
    }

    private List<ParticipantData> localEntries() {
        List<ParticipantData> local = new ArrayList<>();
        for (ParticipantData party : participantDataList) {
            if (MethodNamesAndToastShowing.LOCAL.equals(party.getParticipantType())) {
                local.add(party);
            }
        }
        return local;
    }

    private int indexOf(String sip) {
        for (int i = 0; i < participantDataList.size(); i++) {
            ParticipantData.Data data = participantDataList.get(i).getData();
            if (!MethodNamesAndToastShowing.LOCAL.equals(participantDataList.get(i).getParticipantType()) && data != null && sip.equals(data.getSip())) {
                return i;
            }
        }
        return -1;
    }

    private static String displayName(ParticipantData party) {
        // An interpreter is named by full name; anyone else by name, or by sip when the name is
        // empty.
        ParticipantData.Data data = party.getData();
        if (MethodNamesAndToastShowing.INTERPRETER_C.equals(party.getParticipantType())) {
            return data.getInterpreterFullName();
        }
        return data.getName() == null || data.getName().isEmpty() ? data.getSip() : data.getName();
    }

    private void notifyParticipants(String change, int position, List<ParticipantData> changed) {
        for (DICallServiceVideoListener listener : mListeners) {
            // Listeners get the live list, not a copy.
            listener.onParticipantsChanged(participantDataList, change, position, changed);
        }
    }

    private void message(String text, String type) {
        for (DICallServiceVideoListener listener : mListeners) {
            listener.onVideoCallMessage(text, type);
        }
    }

    /**
     * The server's report of the call's time and the caller's credits, every second of the call:
     * the three-minute warning while the balance lasts less than three minutes ("hide" once it
     * lasts longer again) and the auto-recharge notices.
     */
    void callStatusReported(WsTwilioCallStatus status) {
        // The duration only changes when the report carries one.
        if (status.normalCallDuration != null) {
            mCallParameters.callDuration = status.normalCallDuration;
            for (DICallServiceVideoListener listener : mListeners) {
                listener.onVideoCallTimeUpdated(mCallParameters.callDuration);
            }
        }
        // A guest's balance is never written to the user's account data.
        if (status.remainingBalance != null && !mGuest) {
            DIUser.get().updateBalanceDuringCall(this, status.remainingBalance);
        }
        // With no client text, the auto-recharge notices fall back to their titles.
        String text = status.callShowMessageClient != null ? status.callShowMessageClient : "";
        if (MethodNamesAndToastShowing.AUTO_RECHARGE_ENABLE.equals(status.type)) {
            autoRechargeReported(text, MethodNamesAndToastShowing.RECHARGE_ENABLED, MethodNamesAndToastShowing.ENABLE);
        } else if (MethodNamesAndToastShowing.AUTO_RECHARGE_SUCCESS.equals(status.type)) {
            autoRechargeReported(text, MethodNamesAndToastShowing.RECHARGE_SUCCESS, MethodNamesAndToastShowing.SUCCESS);
        } else if (MethodNamesAndToastShowing.AUTO_RECHARGE_FAILED.equals(status.type)) {
            autoRechargeReported(text, MethodNamesAndToastShowing.RECHARGE_FAILED, MethodNamesAndToastShowing.FAILED);
        }
        boolean warning = status.callShowWarning;
        // The warning is only passed on when it changes. The first report with the warning set
        // shows it, the same report next second does nothing, and the first report without it
        // sends HIDE.
        if (warning != (mCallParameters.creditsWarningStatus == DICreditsWarningType.MINUTES3)) {
            mCallParameters.creditsWarningStatus = warning ? DICreditsWarningType.MINUTES3 : DICreditsWarningType.NONE;
            // The server's text is used only for the three-minute type; other report types show
            // CREDIT_OUT.
            String shown = MethodNamesAndToastShowing.CALL_CHECK_THREE_MINUTES.equals(status.type) && !text.isEmpty() ? text : MethodNamesAndToastShowing.CREDIT_OUT;
            for (DICallServiceVideoListener listener : mListeners) {
                listener.onThreeMinuteWarning(warning ? shown : MethodNamesAndToastShowing.HIDE);
            }
        }
        // The recharge notification is posted only when the low-balance flag turns on, not on
        // every report.
        if (status.lowBalanceWarning && !mCallParameters.lowBalanceWarning) {
            postRechargeNotification(MethodNamesAndToastShowing.CREDIT_OUT);
        }
        mCallParameters.lowBalanceWarning = status.lowBalanceWarning;
    }

    private void autoRechargeReported(String text, String title, String status) {
        for (DICallServiceVideoListener listener : mListeners) {
            listener.onAutoRechargeMessage(text.isEmpty() ? title : text, title, status);
        }
    }

    //*******************
    //** Guests and invites
    //*******************

    /** Asks the server for the call's invite link and password. */
    public void generateInviteLink() {
        // Invite actions need the room's sid and a connected room; before that they are ignored.
        if (!is_Room_Connected) {
            return;
        }
        socket.emit(MethodNamesAndToastShowing.GENERATE_INVITE_LINK, json(MethodNamesAndToastShowing.ROOM_SID, mRoomInfo.roomSid),
                (name, error, data) -> mHandler.post(() -> {
                    if (error != null || data == null) {
                        message(String.valueOf(error), MethodNamesAndToastShowing.FOUR);
                    } else {
                        GenerateLinkData link = mGson.fromJson(data.toString(), GenerateLinkData.class);
                        for (DICallServiceVideoListener listener : mListeners) {
                            listener.onInviteLinkGenerated(link);
                        }
                    }
                }));
    }

    /** The server e-mails the invite link and password to the address. */
    public void sendEmailInvite(String email) {
        if (!is_Room_Connected) {
            return;
        }
        JSONObject request = json(MethodNamesAndToastShowing.ROOM_SID, mRoomInfo.roomSid);
        put(request, MethodNamesAndToastShowing.EMAIL, email);
        socket.emit(MethodNamesAndToastShowing.SEND_EMAIL_INVITE, request, (name, error, data) -> mHandler.post(() -> {
            if (error != null) {
                message(String.valueOf(error), MethodNamesAndToastShowing.FOUR);
            } else {
                for (DICallServiceVideoListener listener : mListeners) {
                    listener.onEmailInviteSent(MethodNamesAndToastShowing.INVITATION_SENT);
                }
            }
        }));
    }

    /** Takes a guest off the call; the server reports the guest dropped to everyone in it. */
    public void removeGuest(ParticipantData party) {
        if (!is_Room_Connected || party.getData() == null) {
            return;
        }
        JSONObject request = json(MethodNamesAndToastShowing.ROOM_SID, mRoomInfo.roomSid);
        put(request, MethodNamesAndToastShowing.PARTICIPANTSIP, party.getData().getSip());
        // No acknowledgement is awaited; the removal comes back as THIRD_PARTY_DROPPED on the
        // channel.
        socket.emit(MethodNamesAndToastShowing.REMOVE_THIRD_PARTY, request);
    }

    //*****************
    //** Ending the call
    //*****************

    /**
     * Hangs up. Once the room is joined the hang-up is published on this device's channel and its
     * acknowledgement ends the call here ("ok" when an interpreter took part, "cancel" otherwise);
     * before that the call is cancelled at once. The caller's hang-up ends the call for everyone, a
     * guest's only for the guest.
     */
    public void hangUpVideoCall() {
        DICallEventStatus status = mCallParameters.callStatus;
        // With no call, or one that already ended, there is nothing to hang up.
        if (status == DICallEventStatus.NONE || status == DICallEventStatus.CALL_ENDED) {
            return;
        }
        // Before the room exists, the hang-up is not published and acknowledged; the call is given
        // up and reported cancelled at once.
        if (mActiveCall == null) {
            giveUpRoom();
            tearDown();
            sendCallEnded(MethodNamesAndToastShowing.CANCEL);
            return;
        }
        channel.publish(hangupRequest(), (name, error, data) -> mHandler.post(() -> {
            if (error != null) {
                // If publishing fails, the call still ends on this device.
                endCallWithoutServer();
            } else {
                hangUpAcknowledged(name);
            }
        }));
    }

    /**
     * The server accepted the hang-up published on the channel: tears down any active call once.
     */
    private void hangUpAcknowledged(String channelName) {
        // mActiveCall is cleared below, so a repeat acknowledgement does nothing to the call.
        if (mActiveCall != null) {


            Log.e("TAG","CALL CANCELED 3");


            // This flag is set before unsubscribing and disconnecting, so code reacting to
            // those events can tell the end is deliberate.
            isCallEndServiceCalling = true;
            channel.unsubscribe();

            mActiveCall.disconnect();
            socket.disconnect();
            mActiveCall = null;
            if (localParticipant != null) {
                // Reports "ok" only when a participant joined and the call had ended. Every
                // other case reports "cancel" and resets interpreterJoined.
                if (interpreterJoined) {
                    sendCallEnded(MethodNamesAndToastShowing.OK);

                    Log.e("TAG","ok");
                } else {
                    sendCallEnded(MethodNamesAndToastShowing.CANCEL);

                    Log.e("TAG","cancel 1");
                    interpreterJoined = false;
                }
            } else {
                Log.e("TAG","cancel 2");
                sendCallEnded(MethodNamesAndToastShowing.CANCEL);

                interpreterJoined = false;
            }

            // Reset room state
            mRoomAlready = 0;
            mRoomAlreadyCreated = false;
            participantDataList = null;
            is_Room_Connected = false;
            callDisconnecting = false;
            stopTimerTask();
            clearAllNotification();

        }

        channelName = "Published message to channel " + channelName + " successfully";
        System.out.println(channelName);
    }

    /**
     * Ends the call here without waiting for the server (no network, or the server took this
     * device off the call); the server ends its side when the socket closes.
     */
    public void endCallWithoutServer() {
        DICallEventStatus status = mCallParameters.callStatus;
        if (status == DICallEventStatus.NONE || status == DICallEventStatus.CALL_ENDED) {
            return;
        }
        tearDown();
        // "ok" needs both an interpreter having joined and the room having connected.
        sendCallEnded(interpreterJoined && localParticipant != null ? MethodNamesAndToastShowing.OK : MethodNamesAndToastShowing.CANCEL);
    }

    private JSONObject hangupRequest() {
        JSONObject request = json(MethodNamesAndToastShowing.TYPE, MethodNamesAndToastShowing.CALL_HANGUP);
        put(request, MethodNamesAndToastShowing.ROOM_SID, mRoomInfo.roomSid);
        put(request, MethodNamesAndToastShowing.PARTICIPANTSIP, mRoomInfo.clientSip);
        return request;
    }

    private void giveUpRoom() {
        if (mRoomAlreadyCreated && channel != null) {
            // Published without an acknowledgement; the call is torn down without waiting for
            // delivery.
            channel.publish(hangupRequest(), null);
        }
    }

    void sendCallEnded(String result) {
        // Status is CALL_ENDED before the listeners hear of the end, so calls made from their
        // callbacks are ignored.
        finishCall();
        for (DICallServiceVideoListener listener : mListeners) {
            listener.onVideoCallEnded(result);
        }
    }

    private void failCall(DICallEventError error) {
        failCall(error, getString(error == DICallEventError.ERROR_CALL_DISCONNECTED
                ? R.string.message_call_disconnect_connection_error : R.string.message_call_connect_failure));
    }

    private void failCall(DICallEventError error, String message) {
        DICallEventStatus status = mCallParameters.callStatus;
        // Only the first failure is reported; later ones find the call ended.
        if (status == DICallEventStatus.NONE || status == DICallEventStatus.CALL_ENDED) {
            return;
        }
        // The error is recorded on the call data before teardown, so listeners can read it.
        mCallParameters.callError = error;
        giveUpRoom();
        tearDown();
        finishCall();
        for (DICallServiceVideoListener listener : mListeners) {
            listener.onVideoCallError(message);
        }
    }

    private void finishCall() {
        setStatus(DICallEventStatus.CALL_ENDED);
        // Clearing these makes the next call open a fresh socket; openSocket reuses only a
        // non-null one.
        socket = null;
        channel = null;
        releaseLocalTracks();
        // The service stops only once it is unbound as well; a bound call screen keeps it alive.
        stopSelf();
    }

    private void tearDown() {
        stopTimerTask();
        // This flag is set before the room disconnects, so onDisconnected does not fail an ending
        // call.
        isCallEndServiceCalling = true;
        is_Room_Connected = false;
        if (channel != null) {
            channel.unsubscribe();
        }
        if (mActiveCall != null) {
            mActiveCall.disconnect();
            mActiveCall = null;
        }
        if (socket != null) {
            socket.disconnect();
        }
        clearAllNotification();
    }

    void stopTimerTask() {
        mHandler.removeCallbacks(mTimerTask);
    }

    private void releaseLocalTracks() {
        // The tracks are released after the room has let go of them; nulling them makes a second
        // release a no-op.
        if (mLocalAudioTrack != null) {
            mLocalAudioTrack.release();
            mLocalAudioTrack = null;
        }
        if (mLocalVideoTrack != null) {
            mLocalVideoTrack.release();
            mLocalVideoTrack = null;
        }
    }

    //*********************************
    //** Microphone, speaker and camera
    //*********************************

    public void toggleMicrophoneState() {
        mMicrophoneOn = !mMicrophoneOn;
        updateAudioStates();
    }

    @Override
    void applyMicrophoneState() {
        if (mLocalAudioTrack != null) {
            // Disabling mutes the track without releasing it, so unmuting needs no new track.
            mLocalAudioTrack.enable(mMicrophoneOn && !mHeldByPhoneCall);
        }
    }

    public void switchCamera() {
        // This is null before the first call.
        if (mCameraCapturer != null) {
            mCameraCapturer.switchCamera();
        }
    }

    private String deviceId() {
        // ANDROID_ID is what the server receives as the device id.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
