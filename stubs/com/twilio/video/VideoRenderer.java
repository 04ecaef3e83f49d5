// Stand-in for the Twilio Video SDK (com.twilio.video), which is not served here: something a video
// track can be shown on. There is no media service here, so no frames ever arrive.
package com.twilio.video;

public interface VideoRenderer {
}
