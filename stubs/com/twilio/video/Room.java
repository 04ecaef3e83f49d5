// Stand-in for the Twilio Video SDK (com.twilio.video), which is not served here: a video call room.
// There is no media service here; the room only knows whether it has been left.
package com.twilio.video;

public class Room {
    private boolean disconnected;

    public void disconnect() {
        disconnected = true;
    }
}
