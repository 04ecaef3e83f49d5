// Stand-in for the Twilio Voice SDK (com.twilio.voice): why a call failed or dropped.
package com.twilio.voice;

public class CallException extends Exception {
    public CallException(String message) {
        super(message);
    }
}
