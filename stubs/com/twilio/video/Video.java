// Stand-in for the Twilio Video SDK (com.twilio.video), a cloud media service that is not rebuilt here:
// connect() hands back the Room, which reports itself connected (see Room). No media is carried.
package com.twilio.video;

import android.content.Context;

public class Video {

    public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
        Room room = new Room(listener);
        room.connect(options.getAccessToken());
        return room;
    }
}
