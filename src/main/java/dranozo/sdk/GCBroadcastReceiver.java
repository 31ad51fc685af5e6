/*
 * Schedules a notification by arming a wake-up alarm whose broadcast carries the channel, texts
 * and icon, then posts that notification when the alarm fires. The channel's ordinal is both the
 * alarm's request code and the notification id. So each channel has one pending alarm and one
 * shown notification at a time, and clearNotification removes that one.
 */
package dranozo.sdk;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the SDK's notifications: scheduleNotification sets an alarm, and when it fires this
 * receiver posts the notification on its channel.
 */
public class GCBroadcastReceiver extends BroadcastReceiver {
    public enum NotificationChannelId {
        DailyTokens
    }

    public static void scheduleNotification(Context context, NotificationChannelId channel, String message,
                                            String summary, int icon, long delayMillis) {
        Intent intent = new Intent(context, GCBroadcastReceiver.class)
                .putExtra("channel", channel.name())
                .putExtra("message", message)
                .putExtra("summary", summary)
                .putExtra("icon", icon);
        // FLAG_UPDATE_CURRENT puts the newest texts into an existing intent for this channel, and
        // set() with an equal PendingIntent replaces the earlier alarm instead of adding a second
        // one.
        PendingIntent pending = PendingIntent.getBroadcast(context, channel.ordinal(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock time that wakes the device; a delay of 0 fires as soon as the system allows.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pending);
    }

    public static void clearNotification(Context context, NotificationChannelId channel) {
        notifications(context).cancel(channel.ordinal());
    }

    @Override public void onReceive(Context context, Intent intent) {
        String channel = intent.getStringExtra("channel");
        NotificationManager manager = notifications(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so this only makes sure it
            // is there; the enum name serves as both the channel id and its shown name.
            manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // valueOf throws for a name outside the enum, so only intents built by
        // scheduleNotification should arrive here; an intent without an icon extra gets 0.
        manager.notify(NotificationChannelId.valueOf(channel).ordinal(), new NotificationCompat.Builder(context, channel)
                .setSmallIcon(intent.getIntExtra("icon", 0))
                .setContentTitle(intent.getStringExtra("message"))
                .setContentText(intent.getStringExtra("summary"))
                .setAutoCancel(true)
                .build());
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
