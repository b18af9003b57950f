/*
 * Turns a push data map into a system notification as soon as it is constructed, then records that
 * it was shown. A tap fires a broadcast PendingIntent. Its realIntent extra is either an intent
 * parsed from the payload's appactivity URI or one built for the home page. The large icon is a
 * bundled resource when no iconUrl is given; otherwise a bitmap is loaded inside a main-thread
 * Runnable.
 */
package com.cydelor.challenge.push.pushCore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.push.NotificationHelper;
import com.cydelor.challenge.push.PushConfig;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.IntentParser;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.bitmap.BitmapLoader;

import java.util.Map;

import org.json.JSONObject;

public class PushNotifier {
    public static final int[] notifyIds = new int[]{22169, 22168, 22167, 22166};
    private Context context;

    /**
     * Any exception from building or posting is caught and printed, so a bad payload does not
     * escape the constructor.
     */
    public PushNotifier(final Context context, Map<String, String> dataMap) {
        this.context = context;
        LogUtils.logDebug("message", "create Notify");
        try {
            showNotification(dataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies messageType, userUid and the whole map as a JSON string into the intent, then passes
     * it to ChallengeNavigator.routeToHomePage before returning it.
     */
    private Intent buildIntent(Map<String, String> dataMap) {
        Intent intent = new Intent();
        String messagetype = dataMap.get("messageType");
        intent.putExtra("messageType", messagetype);
        intent.putExtra("message", new JSONObject(dataMap).toString());
        intent.putExtra("userUid", dataMap.get("userUid"));
        ChallengeNavigator.routeToHomePage(context, intent);
        return intent;
    }

    private void showNotification(Map<String, String> dataMap) {
        // Nothing is shown or tracked when ChallengeConfig.isJapaneseOrChinese() is true.
        if (ChallengeConfig.isJapaneseOrChinese()) {
            return;
        }
        final String iconUrl = dataMap.get("iconUrl");
        final String title = dataMap.get("title");
        final String description = dataMap.get("description");
        final String appactivity = dataMap.get("appactivity");

        final int actiontype = FormatUtils.parseInt(dataMap.get("actiontype"));
        final int notifyId = FormatUtils.parseInt(dataMap.get("notifyId"));

        final Intent pushIntent = new Intent();
        pushIntent.setAction(PushConfig.getAppPackageName() + "click.action");
        // Action type 3 with a non-empty appactivity opens the parsed target directly; every other
        // case goes through buildIntent.
        if (actiontype == 3 && !TextUtils.isEmpty(appactivity)) {
            pushIntent.putExtra("realIntent", IntentParser.parseIntentUri(appactivity));
            pushIntent.putExtra("message", new JSONObject(dataMap).toString());
        } else {
            pushIntent.putExtra("realIntent", buildIntent(dataMap));
        }
        pushIntent.putExtra("userUid", dataMap.get("userUid"));
        pushIntent.putExtra("messageId", dataMap.get("messageId"));
        pushIntent.putExtra("messageCreateFrom", "messageCreateFromServe");
        // notifyId picks one of the four notifyIds, and 4 or more falls back to slot 0: notifyId 2
        // uses 22167, notifyId 7 uses 22169. The same id serves as the request code and the
        // notification id, so a later push in that slot replaces the earlier one and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        int index = notifyId >= 4 ? 0 : notifyId;
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, notifyIds[index], pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (PushConfig.defaultColor > 0) {
            NotificationHelper.setSmallIcon(PushConfig.defaultColor);
        } else {
            NotificationHelper.setSmallIcon(R.drawable.ic_sweetselfie_notify);
        }

        if (StringUtils.isEmpty(iconUrl)) {
            Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher);
            // A positive PushConfig.notifyIcon replaces the launcher bitmap decoded just above.
            if (PushConfig.notifyIcon > 0) {
                icon = BitmapFactory.decodeResource(this.context.getResources(), PushConfig.notifyIcon);
            }
            NotificationHelper.showNotification(this.context, pendingIntent, icon, title, description, notifyIds[index]);
        } else {
            DisplayUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap iconBit = BitmapLoader.loadBitmap(context, iconUrl);
                    NotificationHelper.showNotification(context, pendingIntent, iconBit, title, description, notifyIds[index]);
                }
            });
        }
        // Tracking follows the post, or only the scheduling of the Runnable when an icon URL is
        // used, so it may run before the remote icon has been loaded.
        if (!CollectionUtils.isEmpty(dataMap)) {
            String loginFid = dataMap.get("userUid");
            String messageId = dataMap.get("messageId");
            ChallengeLauncher.trackPushShow(PushNotifier.class.getSimpleName(), loginFid, messageId, NetworkTime.now() / 1000L);
            this.reportShow(dataMap.get("messageType"));
        }
    }

    /**
     * Maps 1 to chat, 3 to match and 2 to superlike, the same numbers as the chat, matched and
     * super-like message types; any other value is reported as firebase.
     */
    private void reportShow(String messageType) {
        int type = FormatUtils.parseInt(messageType);
        String fireType = "firebase";
        if (type == 1) {
            fireType = "chat";
        } else if (type == 3) {
            fireType = "match";
        } else if (type == 2) {
            fireType = "superlike";
        }

        ChallengeLauncher.trackEventWithParams("notification_show", "value", fireType);
    }
}
