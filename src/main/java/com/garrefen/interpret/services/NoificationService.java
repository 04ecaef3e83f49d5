/*
 * Started service whose only job is a persistent notification. Every start command posts or
 * replaces one ongoing notification, and tapping it opens MainActivity. The service cannot be
 * bound. When the user removes the app's task, it cancels all of the app's notifications and stops
 * itself.
 */
package com.garrefen.interpret.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.garrefen.interpret.DIApp;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.MainActivity;

public class NoificationService extends Service {

  /**
   * A fixed ID means repeated starts replace the same notification instead of adding new ones. It
   * also serves as the PendingIntent request code.
   */
  private static int SERVICE_NOTIFICATION_ID = 11;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        showNotification();
        // START_NOT_STICKY tells the system not to recreate the service after killing it, so the
        // notification is not posted again until something starts the service anew.
        return START_NOT_STICKY;
    }


   @Override
    public void onTaskRemoved(Intent rootIntent) {
       Log.e("TAG","SERVICE END");
        super.onTaskRemoved(rootIntent);
       clearAllNotification();
       stopSelf();
    }

    private void showNotification() {
        Log.e("TAG","SERVICE SHOW");
        String message = "TAP TO CALL";

        Notification statusNotification = getServiceNotification(message);
        // FLAG_ONGOING_EVENT stops the user from swiping the notification away. It is posted with
        // notify, not startForeground, so the service itself is not made a foreground service.
        statusNotification.flags = statusNotification.flags | Notification.FLAG_ONGOING_EVENT;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(SERVICE_NOTIFICATION_ID, statusNotification);
    }

    private Notification getServiceNotification(String message) {

        NotificationCompat.Builder notificationBuilder;

            // Android 8 and later drop notifications whose channel (CALL_SERVICE_CHANNEL_ID) has not
            // been created.
            notificationBuilder = new NotificationCompat.Builder(this, DIApp.CALL_SERVICE_CHANNEL_ID);


        // The title is a fixed literal, not a string resource, so it is not translated.
        notificationBuilder.setContentTitle("Day Interpreting");

        notificationBuilder.setContentText(message);


        notificationBuilder.setSmallIcon(R.mipmap.ic_notification);

        // A tap opens the app at its start.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, SERVICE_NOTIFICATION_ID,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));



        return notificationBuilder.build();
    }
    private void clearAllNotification() {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
