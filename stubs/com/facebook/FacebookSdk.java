// Stand-in for the Facebook SDK (com.facebook), which is not served here. The real SDK starts itself
// with the application; this stand-in asks the platform for the running application instead.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) return (Context) app;
        } catch (ReflectiveOperationException ignored) {
            // falls through to the error below
        }
        throw new IllegalStateException("The SDK has not been initialized: no running application");
    }
}
