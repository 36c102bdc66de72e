/*
 * Posts a notification with a title, a text and a tap Intent on one shared channel named after the
 * app, and cancels it again by the same id.
 */
package qsbk.app.werewolf.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

/**
 * System notifications that open an Intent when tapped.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "werewolf";

    public static void notification(Context context, Intent intent, String title, String text, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every call from Android O on. Creating a channel whose id already exists
            // does not reset that channel's settings.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_HIGH));
        }
        if (TextUtils.isEmpty(title)) {
            // An empty or null title falls back to the app label.
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, FLAG_IMMUTABLE keeps receivers from filling in the Intent.
            // Android 12 and later require an explicit mutability flag.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The id is both the request code and the notification id. A second call with the same id
        // replaces the notification and, through FLAG_UPDATE_CURRENT, the extras of the earlier
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        // An application with no icon set (0) falls back to the system chat icon.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        manager.notify(id, builder.build());
    }

    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the one passed to notification.
        manager.cancel(id);
    }
}
