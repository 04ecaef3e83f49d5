// Stand-in for the Twilio Voice SDK (com.twilio.voice), a cloud media service that is not rebuilt
// here: connect() hands back a Call that reports itself connected on the main thread, or a
// connect failure when it has no access token. No audio is carried.
package com.twilio.voice;

import android.content.Context;

public class Voice {

    public static Call connect(Context context, ConnectOptions options, Call.Listener listener) {
        Call call = new Call(listener);
        call.start(options.getAccessToken());
        return call;
    }
}
