// Stand-in for the Twilio Video SDK (com.twilio.video), which is not served here: a video track, local
// or remote. There is no media service here; the track keeps the renderers it is shown on.
package com.twilio.video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class VideoTrack {
    private final List<VideoRenderer> renderers = new CopyOnWriteArrayList<>();

    public void addRenderer(VideoRenderer renderer) {
        if (!renderers.contains(renderer)) renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    void removeAllRenderers() {
        renderers.clear();
    }
}
