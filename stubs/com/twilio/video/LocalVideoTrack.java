// Stand-in for the Twilio Video SDK (com.twilio.video), which is not served here: the camera track sent
// to the room. There is no camera or media service here; the track keeps its on/off state and the
// renderers it is shown on.
package com.twilio.video;

import android.content.Context;

public class LocalVideoTrack extends VideoTrack {
    private boolean enabled = true;

    /**
     * The capturer is ignored; the SDK captures frames from it.
     */
    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer) {
        LocalVideoTrack track = new LocalVideoTrack();
        track.enabled = enabled;
        return track;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    public void release() {
        enabled = false;
        removeAllRenderers();
    }
}
