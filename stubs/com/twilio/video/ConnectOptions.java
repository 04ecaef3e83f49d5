// Stand-in for the Twilio Video SDK (com.twilio.video): what a room is joined with (access token, room
// name, the local tracks to publish); with no media service here only the access token is looked at.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class ConnectOptions {
    private final String accessToken;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private List<LocalAudioTrack> audioTracks = new ArrayList<>();
        private List<LocalVideoTrack> videoTracks = new ArrayList<>();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            this.audioTracks = audioTracks;
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            this.videoTracks = videoTracks;
            return this;
        }

        /**
         * Keeps only the token; the SDK also uses the room name and tracks.
         */
        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
