// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which is not served here.
// There is no Remote Config server: every value comes from the defaults given to setDefaults (an XML
// resource <defaultsMap><entry><key/><value/></entry>..., read through the context kept by
// FirebaseApp.initializeApp), and fetch completes successfully at once with nothing new to activate.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    /**
     * Unlike the real getInstance, which throws IllegalStateException when the default FirebaseApp
     * is not initialized, this one returns at once; the missing FirebaseApp shows only later, when
     * setDefaults asks it for the context.
     */
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public void setDefaults(int resourceId) {
        Map<String, String> values = new ConcurrentHashMap<>();
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null) values.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read the Remote Config defaults resource", e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(values);
    }

    /**
     * The cache expiration is ignored and no request is made; the real client uses it to decide
     * whether cached values are recent enough to skip contacting the Remote Config server.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** Nothing is ever fetched, so there is nothing to activate. */
    public boolean activateFetched() {
        return false;
    }

    public double getDouble(String key) {
        String value = defaults.get(key);
        if (value == null) return 0d;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}
