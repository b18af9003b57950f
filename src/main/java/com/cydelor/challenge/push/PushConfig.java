/*
 * Keeps the process-wide push settings. init stores the application context and the notification
 * icon and registers the receiver that handles notification taps. The other getters and setters
 * read and write on/off switches in the private SharedPreferences file "notify_config", each under
 * its own key, and each getter supplies a default for a key that was never written. init must run
 * before getAppPackageName can return a non-empty name and before any tap broadcast can be
 * delivered.
 */
package com.cydelor.challenge.push;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;


import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.common.utils.LogUtils;

public class PushConfig {
    /**
     * Set only by init. Until then it is null, package lookups return an empty string and no
     * receiver is registered.
     */
    public static Context appContext;
    public static int notifyIcon;
    public static int defaultColor = -1;
    public static String getAppPackageName() {
        if(appContext == null) {
            return "";
        }

        return appContext.getPackageName();
    }

    private static void registerClickReceiver() {
        if(appContext == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        // The action is the package name with "click.action" appended directly, with no dot
        // between them. Package "a.b" gives "a.bclick.action", so senders must build the string
        // the same way.
        filter.addAction(appContext.getPackageName() + "click.action");
        MessageClickReceiver receiver = new MessageClickReceiver();
        // NOT_EXPORTED, or below API 33 the signature permission the manifest declares, means only
        // broadcasts from this app reach the receiver. Each call registers a new receiver, so a
        // second init makes every click handled twice.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter,
                    appContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public static boolean isCenterSwitchOn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("notify_config", Context.MODE_PRIVATE);
        // Defaults to off; the vibrate, super, message and match switches below default to on when
        // unset.
        return preferences.getBoolean("notify_center_switch", false);
    }
    public static boolean isVibrateSwitchOn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("notify_config", Context.MODE_PRIVATE);
        return preferences.getBoolean("notify_vibrate_switch", true);
    }
    public static boolean isSuperSwitchOn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("notify_config", Context.MODE_PRIVATE);
        return preferences.getBoolean("notify_super_switch",true);
    }

    /**
     * The fields are set before registerClickReceiver runs, because it reads appContext.
     */
    public static void init(Context context,int iconId){
        appContext = context;
        notifyIcon = iconId;
        registerClickReceiver();
    }
    public static void setCenterSwitch(Context context, boolean on) {
        SharedPreferences preferences = context.getSharedPreferences("notify_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notify_center_switch", on);
        // apply() updates the in-memory copy at once, so a following isCenterSwitchOn in this
        // process already sees the new value while the disk write happens in the background.
        editor.apply();
    }

    public static void setVibrateSwitch(Context context, boolean on) {
        SharedPreferences preferences = context.getSharedPreferences("notify_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notify_vibrate_switch", on);
        editor.apply();
    }
    public static void setDefaultColor(int color){
        defaultColor = color;
    }
    public static boolean isMessageSwitchOn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("notify_config", Context.MODE_PRIVATE);
        return preferences.getBoolean("notify_message_switch", true);
    }

    /**
     * The context argument is not used; the property and value are sent as an analytics event and
     * logged as given.
     */
    public static void setUserProperty(Context context, String property, String value){
        ChallengeLauncher.trackEvent(property,value);
        LogUtils.logVerbose("LanrovoAdSdk", "property :" + property + " value :" + value);
    }
    public static void setMessageSwitch(Context context, boolean on) {
        SharedPreferences preferences = context.getSharedPreferences("notify_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notify_message_switch", on);
        editor.apply();
    }

    public static boolean isMatchSwitchOn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("notify_config", Context.MODE_PRIVATE);
        return preferences.getBoolean("notify_match_switch", true);
    }

    public static void setMatchSwitch(Context context, boolean on) {
        SharedPreferences preferences = context.getSharedPreferences("notify_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notify_match_switch", on);
        editor.apply();
    }
}
