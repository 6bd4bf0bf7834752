package com.qualcomm.qct.dlt.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

/**
 * The {@code NotificationHelper} class is used to assist with creating Android notifications
 */
public class NotificationHelper extends ContextWrapper {
    private final String PRIMARY_CHANNEL = "primary";
    private final String SECONDARY_CHANNEL = "secondary";
    private NotificationManager notificationManager;

    /**
     * Constructs the notification helper.
     * @param context The context in which the notifications will be displayed
     */
    public NotificationHelper(Context context) {
        // NotificationChannel needs API level 26 or higher, so this constructor requires it too.
        super(context);

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel primaryChannel = new NotificationChannel(PRIMARY_CHANNEL,
                "Session Notification Channel", NotificationManager.IMPORTANCE_HIGH);
        primaryChannel.setLightColor(Color.GREEN);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen. The
        // secondary channel's VISIBILITY_PUBLIC shows it in full.
        primaryChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        primaryChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        // If a channel with this id already exists, Android keeps the user's settings for it.
        // Changes here to importance, light or visibility then do not reach that device.
        notificationManager.createNotificationChannel(primaryChannel);

        NotificationChannel secondaryChannel = new NotificationChannel(SECONDARY_CHANNEL,
                "Logging Notification Channel", NotificationManager.IMPORTANCE_LOW);
        secondaryChannel.setLightColor(Color.BLUE);
        secondaryChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(secondaryChannel);
    }

    /**
     * Creates the builder for a primary, ongoing notification. Primary notifications are the
     * focus of attention for the user.
     * @param title The notification title
     * @param body The notification body or subtext
     * @param icon The notification icon to display
     * @return The {@code Notification.Builder} instance for the operations to build
     */
    public Notification.Builder createPrimaryNotification(String title, String body,
                                                        int icon) {
        // The channel id must match one created in the constructor. setOngoing keeps the user from
        // swiping this notification away.
        return new Notification.Builder(this, PRIMARY_CHANNEL)
                .setContentTitle(title)
                .setContentText(body)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setSmallIcon(icon)
                .setOngoing(true);

    }

    /**
     * Creates the builder for a secondary notification. Secondary notifications are
     * logging or similar notifications that are not presented as the main focus
     * of attention.
     * @param title The notification title
     * @param body The notification body or subtext
     * @param icon The notification icon to display
     * @return The {@code Notification.Builder} instance for the operations to build
     */
    public Notification.Builder createSecondaryNotification(String title, String body,
                                                            int icon) {
        // Neither ongoing nor categorized, so the user can dismiss it.
        return new Notification.Builder(this, SECONDARY_CHANNEL)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(icon);
    }
}
