/*
 * Turns a Firebase RemoteMessage into a system notification as soon as it is constructed. show()
 * reads title, body, notify type, view type, image and icon URLs and a priority flag from the
 * message, trying the notification payload or a camelCase data key first and then a fallback key.
 * createBuilder makes the common builder with a tap intent to CameraActivity that carries every
 * data entry. The view type then picks either the plain builder or one of the inherited styled
 * builders before showNotification posts the result. The static buildActionIntent works
 * separately: it turns the extras of such a tap intent into a web or activity intent.
 */
package com.cydelor.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.justshot.camera.CameraResources;
import com.cydelor.justshot.camera.ui.CameraActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PushMessageNotifier extends PushNotificationBuilder {

    /**
     * Holds the message for the getters called from show(); it stays null when the constructor
     * receives null.
     */
    private RemoteMessage message;

    public PushMessageNotifier(Context context, RemoteMessage message) {
        super(context, null);
        // A null message returns at once, so no notification is posted.
        if (message == null) {
            return;
        }
        this.message = message;
        // Any runtime failure while building or posting is printed and swallowed, so constructing
        // the notifier never throws.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * notifyId is used both as a tap-intent extra and as the PendingIntent request code. defaults
     * takes the parsed notifyType, so an unparseable type (-1) equals
     * NotificationCompat.DEFAULT_ALL.
     */
    private NotificationCompat.Builder createBuilder(Integer notifyId, int prio, String title, String content, int defaults) {
        NotificationCompat.Builder builder;

        // On API 26 and above the channel must exist before posting. Below that, the package name
        // is passed only as the builder's channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = createChannel();
            builder = new NotificationCompat.Builder(context, channel.getId());
        } else {
            builder = new NotificationCompat.Builder(context, context.getPackageName());
        }

        builder.setSmallIcon(sweetsnap.lite.snapchat.R.drawable.ic_launcher_small_o)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), CameraResources.notificationLargeIcon))
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setDefaults(defaults)
                .setLights(Color.parseColor("#ff00ff00"), 300, 300)
                .setAutoCancel(true);

        // Only a contentTopping value of exactly 0 gives high priority. Any other number, and the
        // -1 used for a missing or bad value, gives default priority.
        if(prio == 0) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else{
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        Intent contentIntent = new Intent();
        contentIntent.putExtra("notify_id", notifyId);
        contentIntent.setClass(context, CameraActivity.class);
        // Every key/value pair of the message data is copied into the tap intent, which lets
        // CameraActivity pass it on to buildActionIntent.
        for (String key : message.getData().keySet()) {
            contentIntent.putExtra(key, message.getData().get(key));
        }
        // The request code differs for each notification, so FLAG_UPDATE_CURRENT only replaces
        // extras of a PendingIntent with the same id and leaves other pending notifications'
        // extras intact.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        return builder;
    }

    /**
     * Every message uses one channel whose id and name are the package name. Registering an
     * existing id again keeps the settings the channel already has.
     */
    @TargetApi(26)
    private NotificationChannel createChannel() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        notificationManager.createNotificationChannel(channel);
        return channel;
    }

    /**
     * Builds the intent to launch from a notification tap's extras. Each value is read from a
     * camelCase key first and then from an all-lowercase one, and the result is returned with the
     * camelCase keys. It returns null when the action type is missing or not a number (it stays
     * 0), when it is any value other than 2 or 3, or when the needed target is empty.
     */
    public static Intent buildActionIntent(Context ctx, Intent originIntent) {
        int actionType = 0;

        try {
            String actionStr = originIntent.getStringExtra("actionType");
            if(TextUtils.isEmpty(actionStr)){
                actionStr = originIntent.getStringExtra("actiontype");
            }
            // Integer.parseInt(null) also throws NumberFormatException, so a missing actionType
            // takes the same path as a malformed one.
            actionType = Integer.parseInt(actionStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String weburl = originIntent.getStringExtra("webUrl");
        if (TextUtils.isEmpty(weburl)) {
            weburl = originIntent.getStringExtra("weburl");
        }
        String appActivity = originIntent.getStringExtra("appActivity");
        if (TextUtils.isEmpty(appActivity)) {
            appActivity = originIntent.getStringExtra("appactivity");
        }
        String appActivityData = originIntent.getStringExtra("appActivityData");
        if (TextUtils.isEmpty(appActivityData)) {
            appActivityData = originIntent.getStringExtra("appactivitydata");
        }
        String title = originIntent.getStringExtra("title");

        Intent result = null;

        try {
            switch (actionType) {
                // Example: actiontype "2" with an empty weburl and appactivity "a.B" falls through
                // to case 3 and returns an intent for class a.B with actionType "2".
                case 2:
                    // open the web url; without one fall through to the activity
                    if (!TextUtils.isEmpty(weburl)) {
                        result = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
                        break;
                    }
                case 3:
                    // open the activity named in the message
                    if (!TextUtils.isEmpty(appActivity)) {
                        result = new Intent();
                        result.setClassName(ctx, appActivity);
                    }
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The extras are written back under the camelCase keys, so a receiver can read them in one
        // form whichever spelling the message used.
        if (result != null) {
            result.putExtra("actionType", String.valueOf(actionType));
            result.putExtra("webUrl", weburl);
            result.putExtra("appActivity", appActivity);
            result.putExtra("appActivityData", appActivityData);
            result.putExtra("title", title);
        }

        return result;
    }

    /**
     * Prefers the notification payload's body, falls back to the "description" data value, and may
     * return null when neither is present.
     */
    private String getBody() {
        String body = "";

        if (message.getNotification() != null) {
            body = message.getNotification().getBody();
        }

        if (body == null || "".equals(body)) {
            body = message.getData().get("description");
        }

        return body;
    }

    /**
     * Falls back to the "iconuri" key when "iconUrl" is missing or empty; the result may be null.
     */
    private String getIconUrl() {
        String url = message.getData().get("iconUrl");
        if (TextUtils.isEmpty(url)) {
            url = message.getData().get("iconuri");
        }
        return url;
    }

    /**
     * Falls back to the "imageuri" key when "imageUrl" is missing or empty; the result may be
     * null.
     */
    private String getImageUrl() {
        String url = message.getData().get("imageUrl");
        if (TextUtils.isEmpty(url)) {
            url = message.getData().get("imageuri");
        }
        return url;
    }

    /**
     * Returns -1 when neither key holds an integer; createBuilder then uses that -1 as its
     * defaults flags.
     */
    private int getNotifyType() {
        try {
            String notifyTypStr = message.getData().get("notifyType");
            if (TextUtils.isEmpty(notifyTypStr)) {
                notifyTypStr = message.getData().get("notifytype");
            }
            return Integer.parseInt(notifyTypStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Prefers the notification payload's title, falls back to the "title" data value, and may
     * return null.
     */
    private String getTitle() {
        String title = "";

        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
        }

        if (title == null || "".equals(title)) {
            title = message.getData().get("title");
        }

        return title;
    }

    /**
     * Returns -1 when neither key holds an integer, and show() then posts nothing.
     */
    private int getViewType() {
        try {
            String viewTypeStr = message.getData().get("viewType");
            if (TextUtils.isEmpty(viewTypeStr)) {
                viewTypeStr = message.getData().get("viewtype");
            }
            return Integer.parseInt(viewTypeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public void show() {
        String title = getTitle();
        String body = getBody();
        int notifyType = getNotifyType();
        int viewType = getViewType();
        String iconUrl = getIconUrl();
        String imageUrl = getImageUrl();
        int prio;
        try {
            // A missing "contentTopping" also ends up as -1, because parseInt(null) throws
            // NumberFormatException.
            prio = Integer.parseInt(message.getData().get("contentTopping"));
        } catch (NumberFormatException e) {
            prio = -1;
        }
        String isFCM = message.getData().get("processor");

        // Math.random() is below 1, so ids range from 0 to 99999.
        int notifyId = (int) (Math.random() * 100000);

        NotificationCompat.Builder builder = createBuilder(notifyId, prio, title, body,
                notifyType);

        Notification notification;

        // Types 1 to 3 post the builder itself, after the inherited big style is applied for 2
        // (with title and body) and 3 (with both blank). Types 4 to 6 post a custom Notification.
        switch (viewType) {
            case 1:
                notification = null;
                break;
            case 2:
                applyBigStyle(notifyId, builder, iconUrl, title, body,
                        imageUrl);
                notification = null;
                break;
            case 3:
                applyBigStyle(notifyId, builder, iconUrl, "", "",
                        imageUrl);
                notification = null;
                break;
            case 4:
            case 5:
            case 6:
                // When imageDesc is missing or empty, the body is used instead. The text is then
                // URL-decoded, for example "a%20b+c" becomes "a b c". A malformed escape throws
                // IllegalArgumentException, which is caught, so the text is kept as it was.
                String imageDesc = message.getData().get("imageDesc");
                if (imageDesc == null || "".equals(imageDesc)) {
                    imageDesc = body;
                }

                if (imageDesc != null) {
                    try {
                        imageDesc = URLDecoder.decode(imageDesc, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                if (viewType == 5) {
                    notification = buildBannerNotification(notifyId, builder, imageUrl, imageDesc, 4,
                            isFCM);
                } else if (viewType == 6) {
                    notification = buildBannerNotification(notifyId, builder, imageUrl, imageDesc, 2,
                            isFCM);
                } else {
                    notification = buildIconWithTextNotification(notifyId, builder, imageUrl, imageDesc,
                            isFCM);
                }

                break;
            // Any other view type, including -1 for a missing or bad one, ends the method without
            // posting a notification.
            default:
                return;
        }

        // Types 1 to 3 leave notification null and post builder.build(). An inherited builder that
        // returns null for types 4 to 6 also falls back to the plain builder.
        showNotification(notifyId, notification == null ? builder.build() : notification, isFCM);
    }
}
