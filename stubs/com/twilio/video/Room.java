// Stand-in for the Twilio Video SDK (com.twilio.video), which is not served here: a video call room.
// There is no media service here: connecting succeeds on the main thread's next turn when there is
// an access token (a failure without one), the room holds only the local participant, and leaving it
// reports the disconnect. Who else is in the call is told by the app's own server.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

public class Room {

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onDisconnected(Room room, TwilioException twilioException);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private LocalParticipant localParticipant;
    private boolean disconnected;

    Room(Listener listener) {
        this.listener = listener;
    }

    void connect(String accessToken) {
        handler.post(() -> {
            if (disconnected) {
                return;
            }
            // Only a null or empty token fails here; the SDK also fails on tokens the service
            // refuses.
            if (accessToken == null || accessToken.isEmpty()) {
                disconnected = true;
                listener.onConnectFailure(this, new TwilioException("Invalid access token"));
            } else {
                localParticipant = new LocalParticipant();
                listener.onConnected(this);
            }
        });
    }

    /** null until the room is connected */
    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public void disconnect() {
        if (disconnected) {
            return;
        }
        disconnected = true;
        handler.post(() -> listener.onDisconnected(this, null));
    }
}
