// Stand-in for the Twilio Video SDK (com.twilio.video): this device's place in a connected room. There
// is no media service here, so it publishes nothing.
package com.twilio.video;

public class LocalParticipant {
    LocalParticipant() {
    }
}
