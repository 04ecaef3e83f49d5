/*
 * Drives a voice call as a state machine over mCallParameters.callStatus. Each asynchronous reply
 * (the token request, a socket acknowledgement, a voice SDK event or a channel message) first
 * checks that the status is still the one it was issued in, so a reply that comes after a cancel
 * or an error is dropped. Channel messages and most socket acknowledgements are reposted to a
 * main-looper handler before they touch call state. Each way of ending a call leads into
 * finishCall, which cancels the timeout, marks CALL_ENDED, closes the voice call and the socket,
 * clears notifications and stops the started service.
 */
package com.garrefen.interpret.services;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.garrefen.interpret.activities.CallActivity;
import com.garrefen.interpret.data_classes.DIActiveCallData;
import com.garrefen.interpret.data_classes.DILanguage;
import com.garrefen.interpret.data_classes.DIThirdParty;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DICallEventError;
import com.garrefen.interpret.data_types.DICallEventStatus;
import com.garrefen.interpret.data_types.DICallType;
import com.garrefen.interpret.data_types.DICreditsWarningType;
import com.garrefen.interpret.data_types.DIThirdPartyStatus;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsTwilioAccessToken;
import com.garrefen.interpret.http_client.WsTwilioCallStatus;
import com.garrefen.interpret.http_client.WsTwilioCustomerCareAnswered;
import com.garrefen.interpret.http_client.WsTwilioThirdPartyAddResponse;
import com.garrefen.interpret.http_client.WsTwilioTaskReservation;
import com.garrefen.interpret.utility_classes.MethodNamesAndToastShowing;
import com.google.gson.Gson;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.Voice;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.github.sac.Socket;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a voice call to an interpreter for CallActivity, which binds to it. The call goes through
 * the stages of DICallEventStatus: an access token from the token URL, the real-time socket (a
 * channel named by the user's sip username, on which the server reports the interpreter, the
 * call's time and credits, third parties and the end of the call), then the voice connection.
 * The service starts itself for the length of a call, so the call survives the activity unbinding.
 */
public class DICallService extends DICallServiceBase<DICallService.DICallServiceListener> {

    /**
     * Only startWebSocket reads mForcedDevelopmentSocket to choose between these two URLs, so
     * toggling it affects the next call and never a socket that is already open.
     */
    static final String SOCKET_URL = "wss://voice-portal.example/socketcluster/";
    static final String DEVELOPMENT_SOCKET_URL = "wss://voice-portal-dev.example/socketcluster/";
    /**
     * If the CHECK_CALL_IN_PROGRESS ping gets no acknowledgement within 20000 ms (20 s),
     * mSocketTimeout fails the call with ERROR_WEBSOCKET_TIMEOUT.
     */
    static final long SOCKET_TIMEOUT_MS = 20000;

    // Socket vocabulary of the voice call, besides MethodNamesAndToastShowing's.
    static final String VOICE_CALL_REQUEST = "voiceCallRequest";
    /**
     * ADD_THIRD_PARTY is emitted like VOICE_CALL_REQUEST. The four names below it are values of
     * the "call_action" field that onChannelMessage dispatches on.
     */
    static final String ADD_THIRD_PARTY = "addThirdParty";
    static final String RESERVATION_ACCEPTED = "reservationAccepted";
    static final String CUSTOMER_CARE_ANSWERED = "customerCareAnswered";
    static final String THIRD_PARTY_STATUS = "thirdPartyStatus";
    static final String CALL_ENDED = "callEnded";


    /**
     * Each callback is sent to every registered listener in turn. onCallError comes while the
     * status still shows how far the call got; the others follow the setStatus or finishCall whose
     * state they announce.
     */
    public interface DICallServiceListener extends AudioStateListener {
        void onConnectedToInterpreterOrCustomerCare();

        void onCallSummaryAvailable();

        void onCallTimeAndCreditsStatusUpdated();

        void onConnectedToTwilio();

        void onCallEnded();

        void onCallCancelled();

        void onCallError();

        void onThirdPartyAlreadyExists();

        void onThirdPartyAddedToCall(DIThirdParty newParty);

        void onThirdPartyRemovedFromCall(DIThirdParty party);

        void onThirdPartyStatusUpdated(DIThirdParty party);

        void onForcedDevelopmentSocketStateUpdated(Boolean socketOn);

        /**
         * Sent only when the warning type, the message or the low-balance flag differs from the
         * stored values. A message equal to MethodNamesAndToastShowing.HIDE asks the screen to
         * hide the warning.
         */
        void updateUIonMessageChange(DICreditsWarningType warningType, String callShowMessageClient, boolean lowBalanceWarning);
    }

    /**
     * A client in the same process gets the service object itself from the binder and calls its
     * public methods directly.
     */
    public class LocalBinder extends Binder {
        public DICallService getService() {
            return DICallService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * The timeout runs here, and channel messages and socket acknowledgements are reposted here,
     * so call state is changed on the main thread. onDestroy drops anything still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();

    private Socket mSocket;
    private Socket.Channel mChannel;
    private Call mCall;
    /**
     * Set when the server reports who answered. The hang-up, third-party requests and DIUser's
     * last-call record use it; it is empty until then.
     */
    private String mTaskSid = "";
    private boolean mForcedDevelopmentSocket = false;

    /**
     * Held in a field so that removeCallbacks cancels exactly this timeout once the ping is
     * acknowledged or the call finishes.
     */
    private final Runnable mSocketTimeout = () -> failCall(DICallEventError.ERROR_WEBSOCKET_TIMEOUT);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public DICallService() {
        super("voice", 12, 13, false);
    }

    @Override
    public void onDestroy() {
        // Dropping queued work first keeps a pending timeout or channel message from running
        // against connections that are being closed.
        mHandler.removeCallbacksAndMessages(null);
        closeConnections();
        clearAllNotification();
        super.onDestroy();
    }

    //*****************
    //** Starting a call
    //*****************

    /** Starts a call in the language last chosen on Home. */
    public void initiateCall() {
        // A fresh DIActiveCallData for each call, so no data of the previous call carries over
        // into this one.
        mCallParameters = new DIActiveCallData();
        mCallParameters.callType = DICallType.VOICE;
        DILanguage language = DIUser.get().getLastSelectedLanguage(this);
        // If no language was ever selected, the call is requested with an empty language.
        mCallParameters.language = language != null ? language.languageName : "";
        mTaskSid = "";
        // stopSelf in finishCall ends this started state once the call is over.
        startService(new Intent(this, DICallService.class));

        setStatus(DICallEventStatus.FETCHING_TOKEN);
        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
        service.doTwilioAccessToken(DIUser.get().getSipUsername(), "android").enqueue(new Callback<WsTwilioAccessToken>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<WsTwilioAccessToken> call, @NonNull Response<WsTwilioAccessToken> response) {
                WsTwilioAccessToken token = response.body();
                // The status is checked after the body is read. If the user cancelled or the call
                // failed while the request was in flight, the status is no longer FETCHING_TOKEN
                // and the reply is ignored.
                if (mCallParameters.callStatus != DICallEventStatus.FETCHING_TOKEN) {
                    return;
                }
                // A reply is used only if it exists, is not flagged as an error and has a
                // non-empty result. For example, a body with error false and an empty result still
                // fails with ERROR_TOKEN.
                if (token == null || Boolean.TRUE.equals(token.error) || token.result == null || token.result.isEmpty()) {
                    failCall(DICallEventError.ERROR_TOKEN);
                } else {
                    startWebSocket(token.result);
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<WsTwilioAccessToken> call, @NonNull Throwable t) {
                // Network failures count only while the token is still awaited; a failure after a
                // cancel changes nothing.
                if (mCallParameters.callStatus == DICallEventStatus.FETCHING_TOKEN) {
                    failCall(DICallEventError.ERROR_TOKEN);
                }
            }
        });
    }

    private void startWebSocket(String accessToken) {
        setStatus(DICallEventStatus.STARTING_WEBSOCKET);
        mSocket = new Socket(mForcedDevelopmentSocket ? DEVELOPMENT_SOCKET_URL : SOCKET_URL);
        mSocket.connect();
        mChannel = mSocket.createChannel(DIUser.get().getSipUsername());
        // Messages arrive on the socket library's thread and are reposted to mHandler.
        // String.valueOf turns a null payload into "null", which fails the JSON parse and is
        // dropped.
        mChannel.onMessage((name, data) -> mHandler.post(() -> onChannelMessage(String.valueOf(data))));
        mChannel.subscribe();
        // The timeout is armed only after the channel subscription, so it covers the whole wait
        // for the ping's acknowledgement.
        mHandler.postDelayed(mSocketTimeout, SOCKET_TIMEOUT_MS);
        // The subscription is answered before this ping, so the server can reach the channel once
        // the ping comes back.
        mSocket.emit(MethodNamesAndToastShowing.CHECK_CALL_IN_PROGRESS, json(MethodNamesAndToastShowing.SIP, DIUser.get().getSipUsername()),
                (name, error, data) -> mHandler.post(() -> {
                    // A late acknowledgement, after a cancel or the timeout, finds another status
                    // and is ignored.
                    if (mCallParameters.callStatus != DICallEventStatus.STARTING_WEBSOCKET) {
                        return;
                    }
                    mHandler.removeCallbacks(mSocketTimeout);
                    // An error acknowledgement is reported the same way as no acknowledgement at
                    // all.
                    if (error != null) {
                        failCall(DICallEventError.ERROR_WEBSOCKET_TIMEOUT);
                    } else {
                        // The voice connection opens only after the ping returns, so the channel
                        // is ready before the server answers the call.
                        connectVoiceCall(accessToken);
                    }
                }));
    }

    private void connectVoiceCall(String accessToken) {
        setStatus(DICallEventStatus.CONNECTING_TO_TWILIO);
        Map<String, String> params = new HashMap<>();
        params.put(MethodNamesAndToastShowing.LANGUAGE, mCallParameters.language);
        params.put(MethodNamesAndToastShowing.SIP, DIUser.get().getSipUsername());
        // Kept in mCall so mute, hang-up and closeConnections act on this call.
        mCall = Voice.connect(this, new ConnectOptions.Builder(accessToken).params(params).build(), mCallListener);
    }

    private final Call.Listener mCallListener = new Call.Listener() {
        @Override
        public void onConnectFailure(Call call, CallException callException) {
            failCall(DICallEventError.ERROR_CALL_CONNECTION_FAILURE);
        }

        @Override
        public void onConnected(Call call) {
            setStatus(DICallEventStatus.CONNECTED_TO_TWILIO);
            // A microphone choice made before the connection takes effect now that there is a call
            // to mute.
            applyMicrophoneState();
            for (DICallServiceListener listener : mListeners) {
                listener.onConnectedToTwilio();
            }
            // The request names the user, the language and the voice call's sid, so the server can
            // match this socket request to the connected call.
            JSONObject request = json(MethodNamesAndToastShowing.SIP, DIUser.get().getSipUsername());
            put(request, MethodNamesAndToastShowing.CLIENT_ID, DIUser.get().getUserId());
            put(request, MethodNamesAndToastShowing.LANGUAGE, mCallParameters.language);
            put(request, MethodNamesAndToastShowing.CALL_ID, call.getSid());
            // A successful acknowledgement needs no action. An error is posted to the main thread
            // and fails the call.
            mSocket.emit(VOICE_CALL_REQUEST, request, (name, error, data) -> {
                if (error != null) {
                    mHandler.post(() -> failCall(DICallEventError.ERROR_CALL_GENERAL));
                }
            });
        }

        @Override
        public void onDisconnected(Call call, CallException callException) {
            // A drop that nobody asked for ends the call with an error; a hang-up before anyone
            // answered cancels the call, and a later one is reported by the server on the channel.
            if (callException != null) {
                failCall(DICallEventError.ERROR_CALL_DISCONNECTED);
            } else if (mCallParameters.callStatus != DICallEventStatus.CALL_IN_PROGRESS) {
                disconnectVoiceCall();
            }
        }
    };

    //*************************
    //** Messages of the server
    //*************************

    void onChannelMessage(String message) {
        // Text that is not a JSON object is ignored.
        JSONObject object;
        try {
            object = new JSONObject(message);
        } catch (JSONException e) {
            return;
        }
        // optString gives "" for a missing field, which matches no action, so such a message falls
        // through to the TYPE check.
        String action = object.optString("call_action");
        if (RESERVATION_ACCEPTED.equals(action)) {
            WsTwilioTaskReservation reservation = mGson.fromJson(message, WsTwilioTaskReservation.class);
            // The interpreter's name is taken from the reservation data, or is empty if there is
            // none. A customer-care answer leaves the name alone and sets callRoutedToCustomerCare
            // instead.
            mCallParameters.interpreterName = reservation.reservationData != null ? reservation.reservationData.intFullName : "";
            callAnswered(reservation.taskSid);
        } else if (CUSTOMER_CARE_ANSWERED.equals(action)) {
            WsTwilioCustomerCareAnswered answered = mGson.fromJson(message, WsTwilioCustomerCareAnswered.class);
            mCallParameters.callRoutedToCustomerCare = true;
            callAnswered(answered.taskSid);
        } else if (THIRD_PARTY_STATUS.equals(action)) {
            WsTwilioTaskReservation update = mGson.fromJson(message, WsTwilioTaskReservation.class);
            if (update.thirdPartyData != null) {
                thirdPartyStatusReported(update.thirdPartyData.thirdPartyNumber, update.thirdPartyData.thirdPartyCallSid,
                        update.thirdPartyData.thirdPartyCallStatus);
            }
        } else if (CALL_ENDED.equals(action)) {
            callEnded();
        } else if (object.has(MethodNamesAndToastShowing.TYPE)) {
            // Any other message that carries a type field is read as a report of call time and
            // credits.
            callStatusReported(mGson.fromJson(message, WsTwilioCallStatus.class));
        }
    }

    private void callAnswered(String taskSid) {
        // An answer counts only while the voice connection is up. A second answer, or one that
        // arrives after the end, finds another status and is ignored.
        if (mCallParameters.callStatus != DICallEventStatus.CONNECTED_TO_TWILIO) {
            return;
        }
        mTaskSid = taskSid != null ? taskSid : "";
        DIUser.get().setTaskSidOfLastCallMade(this, mTaskSid);
        setStatus(DICallEventStatus.CALL_IN_PROGRESS);
        for (DICallServiceListener listener : mListeners) {
            listener.onConnectedToInterpreterOrCustomerCare();
        }
    }

    /**
     * The server's report of the call's time and the caller's credits. A warning that goes away
     * is passed on as "hide", which the call screen takes as the signal to hide it.
     */
    void callStatusReported(WsTwilioCallStatus status) {
        // Null fields keep the values from earlier reports.
        if (status.normalCallDuration != null) {
            mCallParameters.callDuration = status.normalCallDuration;
        }
        if (status.remainingBalance != null) {
            DIUser.get().updateBalanceDuringCall(this, status.remainingBalance);
        }
        // Example: the stored warning is MINUTES3 and a report comes with no auto-recharge type
        // and callShowWarning false. The warning becomes NONE, is turned back into MINUTES3 with
        // message HIDE, changed is true and NONE is stored. The next such report then stays NONE
        // and sends nothing.
        DICreditsWarningType warning = warningType(status);
        String message = status.callShowMessageClient != null ? status.callShowMessageClient : "";
        if (warning == DICreditsWarningType.NONE && mCallParameters.creditsWarningStatus == DICreditsWarningType.MINUTES3) {
            warning = DICreditsWarningType.MINUTES3;
            message = MethodNamesAndToastShowing.HIDE;
        }
        // This compares against the values stored before this report, which the next lines
        // overwrite.
        boolean changed = warning != mCallParameters.creditsWarningStatus
                || !message.equals(mCallParameters.callShowMessageClient)
                || status.lowBalanceWarning != mCallParameters.lowBalanceWarning;
        mCallParameters.creditsWarningStatus = MethodNamesAndToastShowing.HIDE.equals(message) ? DICreditsWarningType.NONE : warning;
        mCallParameters.callShowMessageClient = message;
        // The recharge notification is posted only when lowBalanceWarning turns from false to
        // true. It shows the server's message, or CREDIT_OUT if the message is empty.
        if (status.lowBalanceWarning && !mCallParameters.lowBalanceWarning) {
            postRechargeNotification(message.isEmpty() ? MethodNamesAndToastShowing.CREDIT_OUT : message);
        }
        mCallParameters.lowBalanceWarning = status.lowBalanceWarning;
        // Every report reaches onCallTimeAndCreditsStatusUpdated. updateUIonMessageChange is sent
        // only when something changed.
        for (DICallServiceListener listener : mListeners) {
            if (changed) {
                listener.updateUIonMessageChange(warning, message, status.lowBalanceWarning);
            }
            listener.onCallTimeAndCreditsStatusUpdated();
        }
    }

    /**
     * The order decides: an auto-recharge type wins over callShowWarning. For example,
     * AUTO_RECHARGE_FAILED together with callShowWarning true gives FAILED.
     */
    private static DICreditsWarningType warningType(WsTwilioCallStatus status) {
        if (MethodNamesAndToastShowing.AUTO_RECHARGE_ENABLE.equals(status.type)) {
            return DICreditsWarningType.GENERAL;
        } else if (MethodNamesAndToastShowing.AUTO_RECHARGE_SUCCESS.equals(status.type)) {
            return DICreditsWarningType.SUCCESS;
        } else if (MethodNamesAndToastShowing.AUTO_RECHARGE_FAILED.equals(status.type)) {
            return DICreditsWarningType.FAILED;
        } else if (status.callShowWarning) {
            return DICreditsWarningType.MINUTES3;
        }
        return DICreditsWarningType.NONE;
    }

    //*****************
    //** Ending the call
    //*****************

    /**
     * Hangs up. Before anyone answered this cancels the call; afterwards the server closes the
     * call, records it, and reports its end on the channel.
     */
    public void disconnectVoiceCall() {
        DICallEventStatus status = mCallParameters.callStatus;
        // With no call, or one that has already ended, there is nothing to hang up.
        if (status == DICallEventStatus.NONE || status == DICallEventStatus.CALL_ENDED) {
            return;
        }
        if (mCall != null) {
            mCall.disconnect();
        }
        // Hang-up by task sid. The acknowledgement, error or not, leads to callEnded on the main
        // thread.
        if (status == DICallEventStatus.CALL_IN_PROGRESS && mSocket != null) {
            mSocket.emit(MethodNamesAndToastShowing.CALL_HANGUP, json(MethodNamesAndToastShowing.TASK_SID, mTaskSid),
                    (name, error, data) -> mHandler.post(this::callEnded));
        } else {
            // No one has answered yet, so there is no task sid and the hang-up names the sip user.
            // The call is finished at once, without waiting for a reply.
            if (mSocket != null) {
                mSocket.emit(MethodNamesAndToastShowing.CALL_HANGUP, json(MethodNamesAndToastShowing.SIP, DIUser.get().getSipUsername()));
            }
            finishCall();
            for (DICallServiceListener listener : mListeners) {
                listener.onCallCancelled();
            }
        }
    }

    private void callEnded() {
        // The channel's callEnded and the hang-up's acknowledgement can both arrive; only the
        // first one ends the call.
        if (mCallParameters.callStatus != DICallEventStatus.CALL_IN_PROGRESS) {
            return;
        }
        finishCall();
        // The call summary is requested from DIUser with the type "voice". Listeners get
        // onCallSummaryAvailable from its callback, whatever the responseType.
        DIUser.get().requestLoadLastCallSummaryData(responseType -> {
            for (DICallServiceListener listener : mListeners) {
                listener.onCallSummaryAvailable();
            }
        }, "voice");
        for (DICallServiceListener listener : mListeners) {
            listener.onCallEnded();
        }
    }

    private void failCall(DICallEventError error) {
        DICallEventStatus status = mCallParameters.callStatus;
        // An already ended call keeps its first error, and the listeners are not told again.
        if (status == DICallEventStatus.NONE || status == DICallEventStatus.CALL_ENDED) {
            return;
        }
        mCallParameters.callError = error;
        // During a call in progress, the server is told to hang up the task without waiting for a
        // reply.
        if (status == DICallEventStatus.CALL_IN_PROGRESS && mSocket != null) {
            mSocket.emit(MethodNamesAndToastShowing.CALL_HANGUP, json(MethodNamesAndToastShowing.TASK_SID, mTaskSid));
        }
        // The listeners hear of the error while the status still shows how far the call got:
        // CallActivity offers the summary only for a call that was in progress.
        for (DICallServiceListener listener : mListeners) {
            listener.onCallError();
        }
        finishCall();
    }

    private void finishCall() {
        // Cancelling the timeout here stops it from failing a later call that reuses this service.
        mHandler.removeCallbacks(mSocketTimeout);
        setStatus(DICallEventStatus.CALL_ENDED);
        closeConnections();
        clearAllNotification();
        // This ends only the started state; the service stays alive while CallActivity is still
        // bound.
        stopSelf();
    }

    private void closeConnections() {
        // Fields are set to null after closing, so a second closeConnections, as from onDestroy,
        // does nothing.
        if (mCall != null) {
            mCall.disconnect();
            mCall = null;
        }
        if (mSocket != null) {
            // The channel is unsubscribed before the socket disconnects, while the socket can
            // still carry the request.
            if (mChannel != null) {
                mChannel.unsubscribe();
                mChannel = null;
            }
            mSocket.disconnect();
            mSocket = null;
        }
    }

    //**************
    //** Third party
    //**************

    public void thirdPartyRequestedByUser(String phone, String name, Uri photo) {
        // The duplicate check compares the exact phone string and runs before the status check, so
        // onThirdPartyAlreadyExists can fire even when no call is in progress.
        for (DIThirdParty party : mCallParameters.thirdParties) {
            if (party.phoneNumber.equals(phone)) {
                for (DICallServiceListener listener : mListeners) {
                    listener.onThirdPartyAlreadyExists();
                }
                return;
            }
        }
        if (mCallParameters.callStatus != DICallEventStatus.CALL_IN_PROGRESS) {
            return;
        }
        // The party is added and shown as CONNECTING_A before the server replies; a failed reply
        // marks it FAILED_ERROR later.
        DIThirdParty party = new DIThirdParty(phone, name, photo, DIThirdPartyStatus.CONNECTING_A);
        mCallParameters.thirdParties.add(party);
        for (DICallServiceListener listener : mListeners) {
            listener.onThirdPartyAddedToCall(party);
        }
        JSONObject request = json(MethodNamesAndToastShowing.TASK_SID, mTaskSid);
        put(request, "third_party_number", phone);
        mSocket.emit(ADD_THIRD_PARTY, request, (eventName, error, data) -> mHandler.post(() -> {
            WsTwilioThirdPartyAddResponse reply = data != null ? mGson.fromJson(data.toString(), WsTwilioThirdPartyAddResponse.class) : null;
            if (error != null || reply == null || !MethodNamesAndToastShowing.SUCCESS.equalsIgnoreCase(reply.status)) {
                // The error text is the reply's getMessage, or otherwise the error's text; if
                // there is no reply and no error, it is "null".
                party.errorMsg = reply != null && reply.getMessage != null ? reply.getMessage : String.valueOf(error);
                // This goes through thirdPartyStatusReported so that the lookup and the listener
                // calls are the same as for channel updates. A null callSid leaves the party's
                // callSid unchanged.
                thirdPartyStatusReported(phone, party.callSid, DIThirdPartyStatus.FAILED_ERROR.getValue());
            } else {
                party.callSid = reply.thirdPartyCallSid;
            }
        }));
    }

    /**
     * The party is matched by phone number, and only the first match is updated; an unknown number
     * is ignored. Status text that DIThirdPartyStatus cannot parse becomes FAILED_ERROR.
     */
    void thirdPartyStatusReported(String phone, String callSid, String statusText) {
        DIThirdPartyStatus status;
        try {
            status = DIThirdPartyStatus.fromString(statusText);
        } catch (IllegalArgumentException e) {
            status = DIThirdPartyStatus.FAILED_ERROR;
        }
        for (DIThirdParty party : mCallParameters.thirdParties) {
            if (party.phoneNumber.equals(phone)) {
                party.status = status;
                // A missing or empty sid keeps the one already stored.
                if (callSid != null && !callSid.isEmpty()) {
                    party.callSid = callSid;
                }
                for (DICallServiceListener listener : mListeners) {
                    listener.onThirdPartyStatusUpdated(party);
                }
                return;
            }
        }
    }

    /**
     * Ends the third party's leg of the call; the server reports it as completed.
     */
    public void thirdPartyHangupRequestedByUser(DIThirdParty party) {
        if (mSocket == null) {
            return;
        }
        // The party is shown as disconnecting at once. Its final status comes later in a
        // thirdPartyStatus message on the channel.
        party.status = DIThirdPartyStatus.DISCONNECTING;
        for (DICallServiceListener listener : mListeners) {
            listener.onThirdPartyStatusUpdated(party);
        }
        JSONObject request = json(MethodNamesAndToastShowing.TASK_SID, mTaskSid);
        put(request, MethodNamesAndToastShowing.THIRD_PARTY_CALL_ID, party.callSid);
        mSocket.emit(MethodNamesAndToastShowing.REMOVE_THIRD_PARTY, request);
    }

    /**
     * Takes a third party whose leg has ended off the call's list.
     */
    public void thirdPartyRemoveRequestedByUser(DIThirdParty party) {
        // remove returns false for a party that is not in the list, so the listeners hear of each
        // removal only once.
        if (mCallParameters.thirdParties.remove(party)) {
            for (DICallServiceListener listener : mListeners) {
                listener.onThirdPartyRemovedFromCall(party);
            }
        }
    }

    /**
     * Resends every party's current status, for example to a screen that has just bound and has
     * none of them shown.
     */
    public void sendStatusUpdatesForAllThirdParties() {
        for (DIThirdParty party : mCallParameters.thirdParties) {
            for (DICallServiceListener listener : mListeners) {
                listener.onThirdPartyStatusUpdated(party);
            }
        }
    }

    //*************************
    //** Microphone and speaker
    //*************************

    public void setMicrophoneOn(Boolean on) {
        // Stored even when no call exists yet; onConnected applies it once the call is up.
        mMicrophoneOn = on;
        applyMicrophoneState();
        for (DICallServiceListener listener : mListeners) {
            listener.onMicrophoneStateUpdated(mMicrophoneOn);
        }
    }

    public void toggleMicrophoneState() {
        setMicrophoneOn(!mMicrophoneOn);
    }

    @Override
    void applyMicrophoneState() {
        if (mCall != null) {
            // The call is muted if the user turned the microphone off or a phone call holds this
            // one. For example, microphone on but held means muted.
            mCall.mute(!mMicrophoneOn || mHeldByPhoneCall);
        }
    }

    public Boolean getForcedDevelopmentSocketState() {
        return mForcedDevelopmentSocket;
    }

    /**
     * Switches the socket of the next call between the production and the development server.
     */
    public void toggleForcedDevelopmentSocketState() {
        // startWebSocket reads the flag only when a call starts, so a call already running keeps
        // its socket.
        mForcedDevelopmentSocket = !mForcedDevelopmentSocket;
        for (DICallServiceListener listener : mListeners) {
            listener.onForcedDevelopmentSocketStateUpdated(mForcedDevelopmentSocket);
        }
    }
}
