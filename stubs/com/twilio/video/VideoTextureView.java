// Stand-in for the Twilio Video SDK (com.twilio.video), which is not served here: a plain TextureView
// standing where a participant's video would be drawn; mirroring flips it horizontally.
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class VideoTextureView extends TextureView implements VideoRenderer {

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        setScaleX(mirror ? -1f : 1f);
    }
}
