package com.zensarix.android.sendr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

/**
 * Creates the channel and posts notifications. Before Android O no channel is made,
 * getNotification returns null and notify does nothing.
 */
public class NotificationHelper extends ContextWrapper {

    private NotificationManager notifManager;
    public Context context;
    public static final String CHANNEL_ONE_ID = "com.zensarix.android.sendr.ONE";
    public static final String CHANNEL_ONE_NAME = "SendrEx Notification";

    public NotificationHelper(Context base) {
        super(base);
        context = base;
        // The channel must exist before anything is posted to it on O and later. Creating it again
        // with the same id is allowed.
        createChannels();
    }

    public void createChannels() {
        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            // Sets whether notifications posted to this channel should display notification lights
            androidChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            androidChannel.setLightColor(Color.RED);
            // Sets whether notifications posted to this channel can show a badge
            androidChannel.setShowBadge(true);
            // Sets whether notifications posted to this channel appear on the lockscreen or not
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            getManager().createNotificationChannel(androidChannel);
        }
    }

    public Notification.Builder getNotification(String title, String body) {
        // Stays null before O. notify accepts that null because it returns before calling build on
        // those releases.
        Notification.Builder nB = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The PendingIntent to launch our activity if the user selects this notification
            Intent notificationIntent = new Intent(context, SendrSplashScreenActivity.class);
            // If the splash activity is already running, activities above it are closed instead of
            // a new copy being started.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 is shared by every notification. FLAG_ONE_SHOT lets this intent be
            // sent only once.
            PendingIntent pi = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            nB = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.notification)
                    .setAutoCancel(true)
                    .setContentIntent(pi);
        }
        return nB;
    }

    public void notify(int id, Notification.Builder notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager().notify(id, notification.build());
        }
    }

    /**
     * Looked up on first use, then reused.
     */
    private NotificationManager getManager() {
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }
}
