package com.cydelor.challenge.push;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.common.utils.LogUtils;

/**
 * Static holder for notification settings. All switches live in the "notify_config" preferences
 * file.
 */
public class NotificationConfig {

    /**
     * Value of Context.RECEIVER_NOT_EXPORTED (API 33)
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;

    /**
     * Context
     */
    public static Context context = null;
    /**
     * Mode
     */
    public static int mode = 0;
    /**
     * Icon
     */
    public static int iconRes = -1;

    /**
     * Returns an empty string until init has stored a context.
     */
    public static String getAppPackage() {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    /**
     * Initialization
     */
    public static void init(Context context, int mode) {
        // The context is kept in a static field for the life of the process.
        NotificationConfig.context = context;
        NotificationConfig.mode = mode;
        // Each call registers a new receiver, so calling init twice delivers every click twice and
        // starts the activity twice.
        registerMessageClickReceiver();
    }

    /**
     * Set Icon
     */
    public static void setIconRes(int iconRes) {
        NotificationConfig.iconRes = iconRes;
    }


    /**
     * Registered Notification Click Broadcast Listener
     */
    private static void registerMessageClickReceiver() {
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            // The action has no separator before "click": package "a.b" gives "a.bclick.action".
            // The sender must build the same string.
            intentFilter.addAction(context.getPackageName() + "click" + ".action");
            MessageClickReceiver messageClickReceiver = new MessageClickReceiver();
            // From API 33 the flag keeps other apps from sending this action. Below 33 the sender
            // must hold the signature permission the manifest declares. Broadcasts from this app's
            // own PendingIntents still arrive.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(messageClickReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(messageClickReceiver, intentFilter,
                        context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    /**
     * User Property Set
     *
     * @param context Context
     * @param key     Key
     * @param value   Value
     */
    public static void reportProperty(Context context, String key, String value) {
        ShareHelper.setUserProperty(key, value);
        LogUtils.debug("LanrovoAdSdk", "property :" + key + " value :" + value, new Object[0]);
    }

    /**
     * Whether To Open Message Notification
     *
     * @param context Context
     * @return Returns whether it was enabled or not
     */
    public static boolean isMessageSwitchOn(Context context) {
        // Message, match, super and vibrate default to on when never written. The center switch
        // defaults to off.
        return context.getSharedPreferences("notify_config", Context.MODE_PRIVATE).getBoolean("notify_message_switch", true);
    }

    /**
     * Whether match notification is turned on
     *
     * @param context Context
     * @return true is turned on
     */
    public static boolean isMatchSwitchOn(Context context) {
        return context.getSharedPreferences("notify_config", Context.MODE_PRIVATE).getBoolean("notify_match_switch", true);
    }

    /**
     * No setter for this key exists in this class, so it reads true unless it is written
     * elsewhere.
     */
    public static boolean isSuperSwitchOn(Context context) {
        return context.getSharedPreferences("notify_config", Context.MODE_PRIVATE).getBoolean("notify_super_switch", true);
    }

    /**
     * Whether vibrate is turned on
     *
     * @param context Context
     * @return True if activated
     */
    public static boolean isVibrateSwitchOn(Context context) {
        return context.getSharedPreferences("notify_config", Context.MODE_PRIVATE).getBoolean("notify_vibrate_switch", true);
    }

    /**
     * 是否开启中间通知
     */
    public static boolean isCenterSwitchOn(Context context) {
        return context.getSharedPreferences("notify_config", Context.MODE_PRIVATE).getBoolean("notify_center_switch", false);
    }

    /**
     * 设置是否开启中间通知
     */
    public static void setCenterSwitch(Context context, boolean switchOn) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "notify_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("notify_center_switch", switchOn);
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // read right after sees the new value.
        editor.apply();
    }


    /**
     * Set whether to turn on message notification
     *
     * @param context Context
     * @param switchOn True if activated
     */
    public static void setMessageSwitch(Context context, boolean switchOn) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "notify_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("notify_message_switch", switchOn);
        editor.apply();
    }

    /**
     * Set whether to turn on match notification
     *
     * @param context Context
     * @param switchOn True if activated
     */
    public static void setMatchSwitch(Context context, boolean switchOn) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "notify_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("notify_match_switch", switchOn);
        editor.apply();
    }

    /**
     * Set whether to turn on vibrate
     *
     * @param context Context
     * @param switchOn True if activated
     */
    public static void setVibrateSwitch(Context context, boolean switchOn) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "notify_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("notify_vibrate_switch", switchOn);
        editor.apply();
    }

}
