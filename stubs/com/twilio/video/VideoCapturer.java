// Stand-in for the Twilio Video SDK (com.twilio.video): a source of frames for a local video track.
package com.twilio.video;

public interface VideoCapturer {
}
