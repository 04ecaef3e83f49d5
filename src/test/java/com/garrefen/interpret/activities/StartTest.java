/*
 * Checks how the app starts: with no cached user, the launcher shows Landing. Launching starts
 * NoificationService, which, once run by hand, posts a "TAP TO CALL" notification that opens
 * MainActivity. A verified account logs in through Landing and reaches setup.
 */
package com.garrefen.interpret.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.services.NoificationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void launcherOpensLandingWithoutCachedUser() {
        app.launch();
        assertTrue(app.top(LandingActivity.class).findViewById(R.id.buttonLogin).isShown());
    }

    @Test
    public void theStartPostsTheTapToCallNotificationThatOpensTheStart() {
        app.launch();
        Application context = RuntimeEnvironment.getApplication();
        // Robolectric does not run started services by itself, so the recorded intent is taken and
        // its service built and started manually.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(NoificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NoificationService.class, started).create().startCommand(0, 1);
        // get(0) assumes this is the first notification posted in the test.
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("TAP TO CALL", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent's saved intent must target MainActivity, so tapping the notification
        // opens it.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void verifiedAccountLogsInThroughLandingAndReachesSetup() {
        // registerVerified sets no passcode, so login ends on the setup screen.
        app.registerVerified("ana@example.com", "secret1");
        AccountFlows.logIn(app, "ana@example.com", "secret1");
        app.waitFor("the setup screen", () -> app.top() instanceof SetupActivity);
    }
}
