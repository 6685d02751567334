/*
 * Thin wrappers over NotificationManagerCompat that post or cancel a notification by id, plus a
 * builder for the notification style callers pass to show. Posting again with an id already shown
 * replaces that notification, and cancel does nothing when the context is null.
 */
package com.sm.lib.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationHelper {
    public static void show(int notificationId, Notification notification, Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, notification);
    }

    public static void cancel(int notificationId, Context context) {
        if (context != null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Builds the notification under this title; silent turns vibration off.
     */
    public static Notification buildNotification(String title, String notificationText, int iconResId, boolean silent, PendingIntent contentIntent, Context context) {
        // Auto-cancel dismisses it when tapped, and only-alert-once stops later posts under the
        // same id from alerting again. Defaults request only lights, so sound and vibration come
        // only from what is set below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(notificationText)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSmallIcon(iconResId)
                .setOnlyAlertOnce(true)
                .setTicker(title)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // vibrate only when the flag is not set
        if (!silent) {
            // Values are milliseconds: wait 100, then three 300 ms vibrations separated by 200 ms
            // pauses.
            builder.setVibrate(new long[]{100, 300, 200, 300, 200, 300});
        } else {
            builder.setVibrate(null);
        }

        // On Android 7.0 and later the notification is also marked as the summary of the
        // LYT_NOTIFICATION group.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroupSummary(true);
            builder.setGroup("LYT_NOTIFICATION");
        }

        return builder.build();
    }

}
