package com.garrefen.interpret;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.garrefen.interpret.data_classes.DIReachability;
import com.google.firebase.FirebaseApp;

/**
 * The application: tracks whether the app moved into the foreground or the background (each flag
 * is read once by DIActivity and cleared by that read), creates the notification channel the
 * call services post to, and starts the app-wide network listener.
 */
public class DIApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Channel id under which the call services post their notifications; it must match the id used
     * when posting.
     */
    public static final String CALL_SERVICE_CHANNEL_ID = "diCallServiceChannel";

    private int mStartedActivities = 0;
    private boolean mMovedIntoForeground = false;
    private boolean mMovedIntoBackground = false;
    private boolean mShowAppUpdater = false;
    /**
     * Stays true once set, so the first start of the app is never reported as a move into the
     * foreground.
     */
    private boolean mWentIntoBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        createNotificationChannel();
        DIReachability.get(this).startListeningForNetworkChanges(this);
        registerActivityLifecycleCallbacks(this);
    }

    public void setShowAppUpdaterValue(boolean show) {
        mShowAppUpdater = show;
    }

    /**
     * True once after an activity of the app became visible again after the app had gone into the
     * background; the read clears it.
     */
    public boolean applicationDidMoveIntoForeground() {
        boolean moved = mMovedIntoForeground;
        mMovedIntoForeground = false;
        return moved;
    }

    /**
     * True once after the last visible activity of the app stopped; the read clears it.
     */
    public boolean applicationDidMoveIntoBackground() {
        boolean moved = mMovedIntoBackground;
        mMovedIntoBackground = false;
        return moved;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (O); older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CALL_SERVICE_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the count before this activity. Only the first visible activity
        // after none counts, and only after an earlier move to the background.
        if (mStartedActivities++ == 0 && mWentIntoBackground) {
            mMovedIntoForeground = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The flag is set when the last started activity stops. Android starts the next activity
        // before it stops the previous one, so switching screens never reaches zero.
        if (--mStartedActivities == 0) {
            mWentIntoBackground = true;
            mMovedIntoBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
