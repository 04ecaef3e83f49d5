// Stand-in for the Twilio Video SDK (com.twilio.video): why a room could not be joined or was left.
package com.twilio.video;

public class TwilioException extends Exception {
    public TwilioException(String message) {
        super(message);
    }
}
