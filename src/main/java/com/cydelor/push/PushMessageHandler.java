/*
 * Turns one incoming Firebase message into a system notification as soon as the handler is
 * constructed. The data map is first extended from an optional URL-encoded pushActions JSON array.
 * Registered interceptors then get a chance to supply the click intent or swallow the message.
 * Otherwise title, text, view type and click target are read from the data, using the camelCase
 * key first and the lowercase key as a fallback. The click intent gets processor and
 * contentTopping extras, and the builder is styled by viewType before the inherited static
 * showNotification posts it.
 */
package com.cydelor.push;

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
import com.cydelor.challenge.push.PushConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sweetsnap.lite.snapchat.R;

public class PushMessageHandler extends PushNotificationBuilder {

    private RemoteMessage remoteMessage;


    public PushMessageHandler(Context context, RemoteMessage remoteMessage) {
        super(context, null);
        this.remoteMessage = remoteMessage;
        try {
            showNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showNotification() {
        if (remoteMessage == null) return;

        // pushActions is URL-decoded and parsed as a JSON array of {key, value} objects, and each
        // pair is put into the map getData() returns, which the later lookups read. For example,
        // [{"key":"viewType","value":"2"}] sets viewType to "2". A JSON error stops the loop but
        // keeps the pairs already merged.
        if (remoteMessage.getData().get("pushActions") != null) {
            Map<String, String> dataMap = remoteMessage.getData();
            String jsonStr = remoteMessage.getData().get("pushActions");
            try {
                jsonStr = URLDecoder.decode(jsonStr, "UTF-8");
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String key = jsonObj.getString("key");
                    String val = jsonObj.getString("value");
                    if (key != null) {
                        dataMap.put(key, val);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Intent realIntent;
        try {
            boolean is_intercept = false;
            // Only the first listener whose createIntent returns non-null goes further. Its
            // handleMessage result decides whether posting stops here; if it does not, its intent
            // becomes the click intent.
            List<PushInterceptor> list = PushDispatcher.getInstance().getListeners();
            realIntent = null;
            if (list != null && !list.isEmpty()) {
                for (PushInterceptor listener : list) {
                    if (listener != null) {
                        realIntent = listener.createIntent(context, remoteMessage);
                        if (realIntent != null) {
                            // a failing interceptor keeps the intent it already created
                            try {
                                is_intercept = listener.handleMessage(context, remoteMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
            if (is_intercept) {
                return;
            }
        } catch (Exception e) {
            // Any other failure while walking the listeners, including one in createIntent, drops
            // the intent and falls back to the default click intent.
            realIntent = null;
            e.printStackTrace();
        }

        String title = "";
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
        }
        // The notification payload wins; a null or empty value falls back to the data entry, which
        // may itself be null.
        if (title == null || "".equals(title)) {
            title = remoteMessage.getData().get("title");
        }

        String text = "";
        if (remoteMessage.getNotification() != null) {
            text = remoteMessage.getNotification().getBody();
        }
        if (text == null || "".equals(text)) {
            text = remoteMessage.getData().get("description");
        }

        // -1 equals Notification.DEFAULT_ALL. A missing or non-numeric notifyType therefore gives
        // default sound, vibration and lights through setDefaults, because Integer.parseInt throws
        // NumberFormatException on null as well.
        int notifyType = -1;
        try {
            String notifytypeStr = remoteMessage.getData().get("notifyType");
            if (TextUtils.isEmpty(notifytypeStr)) {
                notifytypeStr = remoteMessage.getData().get("notifytype");
            }
            notifyType = Integer.parseInt(notifytypeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // viewType stays -1 when it is absent or non-numeric, and the switch below treats that as
        // "post nothing".
        int viewType = -1;
        try {
            String viewtypeStr = remoteMessage.getData().get("viewType");

            if (TextUtils.isEmpty(viewtypeStr)) {
                viewtypeStr = remoteMessage.getData().get("viewtype");
            }

            viewType = Integer.parseInt(viewtypeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        Intent clickIntent;
        if (realIntent != null) {
            clickIntent = realIntent;
        } else {
            clickIntent = createClickIntent(title);
        }
        // createClickIntent returns null only when building the intent threw, and then nothing is
        // shown.
        if (clickIntent == null) {
            return;
        }

        String processor = "";
        try {
            processor = remoteMessage.getData().get("processor");
            if (!TextUtils.isEmpty(processor)) {
                clickIntent.putExtra("processor", processor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This must run before createNotificationBuilder, which reads the contentTopping extra
        // from this intent to pick the priority.
        addContentTopping(clickIntent);

        // The random id lies in 0..99999. It serves as both the notification id and the
        // PendingIntent request code.
        int notificationId = (int) (Math.random() * 100000);
        NotificationCompat.Builder builder = createNotificationBuilder(notificationId, clickIntent, title, text, notifyType);
        // add icon
        String iconUrl = remoteMessage.getData().get("iconUrl");
        // Only viewTypes 2 and 3 use the icon URL; viewTypes 4 to 6 use the big image URL.
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = remoteMessage.getData().get("iconuri");
        }
        // add big picture
        String bigImgUrl = remoteMessage.getData().get("imageUrl");
        if (TextUtils.isEmpty(bigImgUrl)) {
            bigImgUrl = remoteMessage.getData().get("imageuri");
        }

        Notification notification = null;
        // 1 keeps the plain builder, 2 adds a big style with title and text, and 3 does the same
        // with empty strings. 4 uses an icon-with-text layout, and 5 and 6 use banner layouts that
        // differ only in the number passed (4 or 2). Any other value, including -1, returns
        // without posting.
        switch (viewType) {
            case 1:
                break;
            case 2: {
                applyBigStyle(notificationId, builder, iconUrl, title, text, bigImgUrl);
                break;
            }
            case 3:
                applyBigStyle(notificationId, builder, iconUrl, "", "", bigImgUrl);
                break;
            case 4:
            case 5:
            case 6:
                // The image description falls back to the body and is URL-decoded, so
                // "Hello%20World" becomes "Hello World". A malformed escape makes the decoder
                // throw IllegalArgumentException, and the undecoded text is kept.
                String notificationText = remoteMessage.getData().get("imageDesc");
                if (notificationText == null || "".equals(notificationText)) {
                    notificationText = text;
                }
                if (notificationText != null) {
                    try {
                        notificationText = URLDecoder.decode(notificationText, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (viewType == 5) {
                    notification = buildBannerNotification(notificationId, builder, bigImgUrl, notificationText, 4, processor);
                } else if (viewType == 6) {
                    notification = buildBannerNotification(notificationId, builder, bigImgUrl, notificationText, 2, processor);
                } else {
                    notification = buildIconWithTextNotification(notificationId, builder, bigImgUrl, notificationText, processor);
                }
                break;
            default:
                return;
        }

        // Cases 1 to 3 only style the builder, and the layout helpers may return null, so the
        // plain build happens here.
        if (notification == null) {
            notification = builder.build();
        }

        PushNotificationBuilder.showNotification(notificationId, notification, processor);
    }


    /**
     * Adds contentTopping as an int extra only when it parses; "0" becomes 0. A missing or
     * non-numeric value leaves the extra absent, which createNotificationBuilder reads as -1.
     */
    private void addContentTopping(Intent intent) {
        try {
            String toppingStr = remoteMessage.getData().get("contentTopping");
            if (toppingStr != null) {
                if (intent != null) {
                    intent.putExtra("contentTopping", Integer.parseInt(toppingStr));
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    private NotificationCompat.Builder createNotificationBuilder(Integer notificationId, Intent clickIntent, String title, String text, int notifyType) {
        // A click does not start clickIntent directly. It fires a broadcast with action <app
        // package>.push.click.action that carries clickIntent as realIntent and the id as
        // notify_id. Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        Intent intent = new Intent();
        intent.setAction(PushConfig.getAppPackageName() + ".push.click.action");
        intent.putExtra("realIntent", clickIntent);
        intent.putExtra("notify_id", notificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder;

        // Android 8.0 and later need a channel, here named and keyed by the package name. Creating
        // an existing channel again keeps the user's settings for it, so calling this for each
        // message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(context, notificationChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(context, (String) null);
        }
        builder.setSmallIcon(R.drawable.ic_launcher_small_o);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushConfig.notifyIcon));

        builder.setAutoCancel(true);
        // Green light, 300 ms on and 300 ms off. On 8.0 and later the channel's red light setting
        // applies instead.
        builder.setLights(Color.argb(0xff, 0x00, 0xff, 0x00), 300, 300);

        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(text);

        builder.setDefaults(notifyType);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        Intent intentCancel = new Intent();
        intentCancel.setAction(PushConfig.getAppPackageName() + ".push.cancel.action");
        intentCancel.putExtra("notify_id", notificationId);
        // The negated id and the distinct cancel action keep this dismiss PendingIntent separate
        // from the click one.
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, -notificationId, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntentCancel != null) {
            builder.setDeleteIntent(pendingIntentCancel);
        }

        if (clickIntent != null) {
            // contentTopping 0 maps to priority 1 (PRIORITY_HIGH). Anything else, including the
            // absent-extra default -1, maps to 0 (PRIORITY_DEFAULT).
            int contentTopping = clickIntent.getIntExtra("contentTopping", -1);
            if (contentTopping == 0) {
                builder.setPriority(1);
            } else {
                builder.setPriority(0);
            }
        }

        return builder;
    }


    /**
     * actionType becomes 0 when it is missing or non-numeric. 2 with a webUrl opens the URL via
     * ACTION_VIEW, and 2 or 3 with an appActivity targets that class in this app. Anything else
     * targets the class named by PushManager.country. For example, actionType 2 with no webUrl but
     * with an appActivity takes the second branch.
     */
    private Intent createClickIntent(String title) {
        Intent intent = null;
        int actionType;
        String webUrl;
        String appActivity;
        String appActivityData;
        try {
            String actionTypeStr = remoteMessage.getData().get("actionType");
            if (TextUtils.isEmpty(actionTypeStr)) {
                actionTypeStr = remoteMessage.getData().get("actiontype");
            }
            actionType = Integer.parseInt(actionTypeStr);
        } catch (NumberFormatException e) {
            actionType = 0;
            e.printStackTrace();
        }

        webUrl = remoteMessage.getData().get("webUrl");
        if (TextUtils.isEmpty(webUrl)) {
            webUrl = remoteMessage.getData().get("weburl");
        }

        appActivity = remoteMessage.getData().get("appActivity");

        if (TextUtils.isEmpty(appActivity)) {
            appActivity = remoteMessage.getData().get("appactivity");
        }

        appActivityData = remoteMessage.getData().get("appActivityData");
        if (TextUtils.isEmpty(appActivityData)) {
            appActivityData = remoteMessage.getData().get("appactivitydata");
        }

        try {
            if (actionType == 2 && !TextUtils.isEmpty(webUrl)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            } else if ((actionType == 2 || actionType == 3) && !TextUtils.isEmpty(appActivity)) {
                intent = new Intent();
                intent.setClassName(context, appActivity);
            } else {
                intent = new Intent();
                intent.setClassName(context, PushManager.country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (intent == null) {
            return null;
        }

        // The routing values are copied as extras, with actionType stored as a string, so the
        // started component sees the raw push data. Missing values are stored as null extras.
        intent.putExtra("actionType", String.valueOf(actionType));
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("appActivity", appActivity);
        intent.putExtra("appActivityData", appActivityData);
        intent.putExtra("title", title);
        return intent;
    }
}
