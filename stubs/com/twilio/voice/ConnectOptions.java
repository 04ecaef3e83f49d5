// Stand-in for the Twilio Voice SDK (com.twilio.voice): the options a call is connected with.
package com.twilio.voice;

import java.util.HashMap;
import java.util.Map;

public class ConnectOptions {
    private final String accessToken;
    /**
     * Stored but never read; the real SDK sends these params with the call to the server-side
     * voice application.
     */
    private final Map<String, String> params;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        params = builder.params;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static class Builder {
        private final String accessToken;
        private Map<String, String> params = new HashMap<>();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
