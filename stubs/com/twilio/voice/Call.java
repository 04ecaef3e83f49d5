// Stand-in for the Twilio Voice SDK (com.twilio.voice): one voice call. It connects on the main
// thread's next turn (no media is carried, so muting changes nothing), and reports its own disconnect.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Call {

    public enum State { CONNECTING, CONNECTED, DISCONNECTED }

    public interface Listener {
        void onConnectFailure(Call call, CallException callException);

        void onConnected(Call call);

        void onDisconnected(Call call, CallException callException);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sid = "CA" + UUID.randomUUID().toString().replace("-", "");
    private State state = State.CONNECTING;

    Call(Listener listener) {
        this.listener = listener;
    }

    void start(String accessToken) {
        handler.post(() -> {
            if (state != State.CONNECTING) {
                return;
            }
            if (accessToken == null || accessToken.isEmpty()) {
                state = State.DISCONNECTED;
                listener.onConnectFailure(this, new CallException("Invalid access token"));
            } else {
                state = State.CONNECTED;
                listener.onConnected(this);
            }
        });
    }

    public String getSid() {
        return sid;
    }

    /**
     * Nothing is muted; the SDK stops sending microphone audio.
     */
    public void mute(boolean mute) {
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        handler.post(() -> listener.onDisconnected(this, null));
    }
}
