// Stand-in for the Twilio Video SDK (com.twilio.video), which is not served here: another participant's
// video track. There is no media service here; the track keeps the renderers it is shown on.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
}
