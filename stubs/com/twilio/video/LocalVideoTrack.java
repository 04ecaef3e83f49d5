// Stand-in for the Twilio Video SDK (com.twilio.video), which is not served here: the camera track sent
// to the room. There is no camera or media service here; the track keeps its on/off state and the
// renderers it is shown on.
package com.twilio.video;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalVideoTrack {
    private final List<VideoRenderer> renderers = new CopyOnWriteArrayList<>();
    private boolean enabled = true;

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

    public void addRenderer(VideoRenderer renderer) {
        if (!renderers.contains(renderer)) renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    public void release() {
        enabled = false;
        renderers.clear();
    }
}
