/*
 * Builds and posts a notification from a tap intent, a title, a text and an optional large icon,
 * choosing one of three builder paths by API level. On O and later it first registers a
 * high-importance channel and builds with the platform builder. From Lollipop up to O it uses the
 * compat builder with maximum priority, and below Lollipop it uses the compat builder without a
 * channel. A small icon set through setSmallIcon is applied on every path, sound is always on, and
 * vibration follows PushConfig.isVibrateSwitchOn. A non-empty callback string becomes the
 * notification tag.
 */
package com.cydelor.challenge.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    private static int smallIcon = -1; // 通知栏的小图标
    /**
     * Applied as the notification color only when it is not -1, and never on the Lollipop-to-O
     * path.
     */
    private static int accentColor = -1;

    /**
     * Must be called before showNotification for the icon to appear; while the value stays -1, no
     * small icon is set on the builder.
     */
    public static void setSmallIcon(int iconRes) {
        smallIcon = iconRes;
    }

    /**
     * Posts without a tag, so the notification is keyed by id alone.
     */
    public static void showNotification(Context context, PendingIntent intent, Bitmap icon, String title, String text, int id) {
        showNotification(context, intent, icon, title, text, null, id);
    }

    public static void showNotification(Context context, PendingIntent intent, Bitmap icon, String title, String text, String callback, int id) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.O) {
            // The channel is created again on every post with the same id. For a channel that
            // already exists, the system keeps its existing behaviour settings, so changing the
            // importance here does not reach devices that already have the channel.
            NotificationChannel notificationChannel = new NotificationChannel("10086", "Messages", NotificationManager.IMPORTANCE_HIGH);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(context, "10086");
            if (smallIcon != -1) {
                builder.setSmallIcon(smallIcon);
            }

            if (accentColor != -1) {
                builder.setColor(accentColor);
            }

            if (icon != null && icon.isRecycled() == false) {
                builder.setLargeIcon(icon);
            }

            if (TextUtils.isEmpty(title) == false) {
                builder.setContentTitle(title);
            }

            if (TextUtils.isEmpty(text) == false) {
                builder.setContentText(text);
            }

            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true); // 设置点击后取消Notification

            builder.setContentIntent(intent);
            // Vibration is on when the user never set the switch, since isVibrateSwitchOn falls
            // back to true.
            if (PushConfig.isVibrateSwitchOn(context)) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }

            builder.setFullScreenIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE), true);

            NotificationManager manager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With a tag, the system keys the notification by tag and id. Id 7 tagged "a" and an
            // untagged id 7 are two separate entries, and posting the same pair again replaces the
            // earlier one.
            if (TextUtils.isEmpty(callback)) {
                manager1.notify(id, builder.build());
            } else {
                manager1.notify(callback, id, builder.build());
            }
        } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // Unlike the other paths, title and text are set here even when empty, and no large
            // icon, accent color or explicit timestamp is applied.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "10086");

            builder.setContentIntent(intent);
            builder.setAutoCancel(true);

            builder.setContentText(text);
            builder.setContentTitle(title);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);

            if (PushConfig.isVibrateSwitchOn(context)) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }

            if (smallIcon != -1) {
                builder.setSmallIcon(smallIcon);
            }
            builder.setFullScreenIntent(PendingIntent.getActivity(context, 0, new Intent(), 0), true);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (TextUtils.isEmpty(callback)) {
                manager.notify(id, builder.build());
            } else {
                manager.notify(callback, id, builder.build());
            }
        } else {
            // Below Lollipop there are no channels, so no channel id is passed.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);//消息通知栏
            if (smallIcon != -1) {
                builder.setSmallIcon(smallIcon);
            }
            if (accentColor != -1) {
                builder.setColor(accentColor);
            }
            if (icon != null && !icon.isRecycled()) {
                builder.setLargeIcon(icon);
            }
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(text)) {
                builder.setContentText(text);
            }
            builder.setWhen(System.currentTimeMillis());//设置消息时间
            builder.setAutoCancel(true);//设置点击后取消Notification
            builder.setContentIntent(intent);

            if (PushConfig.isVibrateSwitchOn(context)) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (TextUtils.isEmpty(callback)) {
                manager.notify(id, builder.build());
            } else {
                manager.notify(callback, id, builder.build());
            }
        }
    }
}
