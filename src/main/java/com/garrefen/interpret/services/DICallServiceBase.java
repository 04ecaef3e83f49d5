package com.garrefen.interpret.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.garrefen.interpret.DIApp;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.CallActivity;
import com.garrefen.interpret.data_classes.DIActiveCallData;
import com.garrefen.interpret.data_types.DICallEventStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the voice and the video call services share: their listeners (of type L) and the data of
 * the call, the microphone and speaker states, Receiver's phone-state broadcast (a phone call taken during a call mutes it until the
 * phone call ends), the call's notifications, which lead back to the call screen, and the JSON of
 * their socket messages.
 */
abstract class DICallServiceBase<L extends DICallServiceBase.AudioStateListener> extends Service {

    /** What the listeners of both services are told of the call's audio. */
    public interface AudioStateListener {
        void onMicrophoneStateUpdated(Boolean microphoneOn);

        void onSpeakerStateUpdated(Boolean speakerOn);
    }

    /**
     * A copy-on-write list lets a listener unregister itself while being notified; the loop walks
     * a snapshot, so no ConcurrentModificationException is thrown.
     */
    final List<L> mListeners = new CopyOnWriteArrayList<>();
    DIActiveCallData mCallParameters = new DIActiveCallData();

    /** The call type that CallActivity reads ("voice" or "video"), for the notifications' intent. */
    private final String mCallType;
    private final int mCallNotificationId;
    private final int mRechargeNotificationId;
    /**
     * Kept apart from mMicrophoneOn so the user's own mute choice survives a phone call;
     * applyMicrophoneState combines both flags.
     */
    boolean mHeldByPhoneCall = false;
    boolean mMicrophoneOn = true;
    boolean mSpeakerOn;

    private final BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "received" holds the call; any other message, or a missing extra, releases it.
            mHeldByPhoneCall = "received".equals(intent.getStringExtra("message"));
            applyMicrophoneState();
        }
    };

    /**
     * speakerOn is the speaker state a call starts with; the notification ids are kept per service
     * so its two notifications can be told apart.
     */
    DICallServiceBase(String callType, int callNotificationId, int rechargeNotificationId, boolean speakerOn) {
        mCallType = callType;
        mSpeakerOn = speakerOn;
        mCallNotificationId = callNotificationId;
        mRechargeNotificationId = rechargeNotificationId;
    }

    public void registerListener(L listener) {
        // Registering the same listener twice is ignored, so each listener hears each event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(L listener) {
        mListeners.remove(listener);
    }

    public DIActiveCallData getCallParameters() {
        return mCallParameters;
    }

    void setStatus(DICallEventStatus status) {
        mCallParameters.callStatus = status;
    }

    /** Mutes or unmutes the call by the user's microphone state and mHeldByPhoneCall. */
    abstract void applyMicrophoneState();

    public Boolean microphoneOn() {
        return mMicrophoneOn;
    }

    public Boolean speakerOn() {
        return mSpeakerOn;
    }

    public void toggleSpeakerState() {
        mSpeakerOn = !mSpeakerOn;
        updateAudioStates();
    }

    /**
     * Applies the microphone and speaker states and reports both to the listeners.
     */
    public void updateAudioStates() {
        // If the audio service is unavailable the speaker state is still recorded and reported,
        // just not applied.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(mSpeakerOn);
        }
        // Both states are reported to every listener even when only one of them changed.
        applyMicrophoneState();
        for (L listener : mListeners) {
            listener.onMicrophoneStateUpdated(mMicrophoneOn);
            listener.onSpeakerStateUpdated(mSpeakerOn);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The action is private to this app, so the receiver is never exported; from Android 13 a
        // receiver of a non-system broadcast must be registered with an export flag.
        IntentFilter filter = new IntentFilter("service.to.activity.transfer");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPhoneStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPhoneStateReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: a service the system killed is not restarted, because there would be no call
        // to resume.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate; a second unregister would throw.
        unregisterReceiver(mPhoneStateReceiver);
        super.onDestroy();
    }

    void postCallNotification(String text) {
        postNotification(mCallNotificationId, text);
    }

    void postRechargeNotification(String text) {
        postNotification(mRechargeNotificationId, text);
    }

    /**
     * The call screen went into the background: a notification leads back to the call.
     */
    public void notifyDataStop() {
        // The notification is only posted while the call is in progress; its text is the call's
        // language.
        if (mCallParameters.callStatus == DICallEventStatus.CALL_IN_PROGRESS) {
            postCallNotification(mCallParameters.language);
        }
    }

    public void notifyDataResume() {
        cancelNotification(mCallNotificationId);
    }

    public void removeRechargeNotification() {
        cancelNotification(mRechargeNotificationId);
    }

    void clearAllNotification() {
        cancelNotification(mCallNotificationId);
        cancelNotification(mRechargeNotificationId);
    }

    private void postNotification(int id, String text) {
        // SINGLE_TOP brings back the call screen if it is already on top, instead of stacking a
        // second one.
        Intent intent = new Intent(this, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(CallActivity.PARAM_CALL_TYPE, mCallType);
        // The notification id doubles as the request code, so the call and recharge notifications
        // get separate PendingIntents. Android 12 and later require an explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, DIApp.CALL_SERVICE_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    private void cancelNotification(int id) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    static JSONObject json(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    /**
     * JSONException is rethrown unchecked so the builders can chain. A null value leaves the key
     * out.
     */
    static JSONObject put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
