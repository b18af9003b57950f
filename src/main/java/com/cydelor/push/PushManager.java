/*
 * Keeps the application Context and country in static fields for the push code and sets up
 * Firebase topic subscriptions. init must run first: it stores the context, registers
 * NotificationReceiver for package-prefixed click and cancel actions, and starts a
 * DisplayUtils.runAsync task that subscribes to language and timezone topics. Each such task
 * compares the current value with the one saved in PushConfigStore and unsubscribes the old topic
 * when it changed. subscribeCountryTopic does the same for the country topic and also joins
 * all_topic. Before init, the getters return null or an empty string.
 */
package com.cydelor.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.Calendar;
import java.util.Locale;

public class PushManager {

    public static String country = "";
    public static Context appContext;

    /**
     * Prefers the label string resource so the name follows the current locale; with no resource
     * id it falls back to PackageManager's label, and any failure yields an empty string.
     */
    public static String getAppName() {
        if (appContext != null) {
            ApplicationInfo applicationInfo;
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                applicationInfo = packageInfo.applicationInfo;
                int stringId = applicationInfo.labelRes;
                return stringId == 0 ? appContext.getPackageManager().getApplicationLabel(applicationInfo).toString()
                        : appContext.getResources().getString(stringId);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static NotificationManager getNotificationManager() {
        if (appContext != null) {
            return (NotificationManager) appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            return null;
        }
    }

    /**
     * Removes the zone's raw offset from the current calendar time and divides the gap to the
     * device clock by 3,600,000 ms, so only whole hours remain and daylight saving is not counted;
     * for example, a +5:30 zone gives 19,800,000 ms, which is 5 hours, or gmt5.
     */
    public static String getGmtOffset() {
        Calendar mCalendar = Calendar.getInstance();
        int timeZoneOffset = mCalendar.get(Calendar.ZONE_OFFSET);
        mCalendar.add(Calendar.MILLISECOND, -timeZoneOffset);
        Long longGMT = mCalendar.getTimeInMillis();
        Long longDeviceTime = System.currentTimeMillis();
        Long gmtOffset = (longDeviceTime - longGMT) / (1000 * 60 * 60);
        if (gmtOffset >= 0) {
            return "gmt" + gmtOffset.intValue();
        } else {
            return "gmt" + gmtOffset.intValue();
        }
    }

    /**
     * Topic names embed the value, so language en becomes language_en_topic and offset gmt8
     * becomes timezone_gmt8_topic; subscribe runs on every call even when nothing changed, while
     * the stored value is updated only on a change.
     */
    private static void syncLanguageAndTimezoneTopics() {
        DisplayUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a context from init the whole sync is skipped.
                    if (appContext != null) {
                        String oldLanguage = PushConfigStore.getInstance().getLanguageInfo();
                        String oldTimeZone = PushConfigStore.getInstance().getTimezoneInfo();

                        String language = Locale.getDefault().getLanguage();
                        String countryGMT = getGmtOffset();

                        if (language != null && !language.equals(oldLanguage)) {
                            FirebaseMessaging.getInstance()
                                    .unsubscribeFromTopic(
                                            "language_" + oldLanguage + "_topic");
                            PushConfigStore.getInstance().setLanguageInfo(language);
                        }

                        FirebaseMessaging.getInstance()
                                .subscribeToTopic(
                                        "language_" + language + "_topic");
                        LogUtils.logDebug("PushModule", "has subscribe language topic=language_" +
                                language + "_topic");

                        if (countryGMT != null && !countryGMT.equals(oldTimeZone)) {
                            FirebaseMessaging.getInstance()
                                    .unsubscribeFromTopic(
                                            "timezone_" + oldTimeZone + "_topic");
                            PushConfigStore.getInstance().setTimezoneInfo(countryGMT);
                        }

                        FirebaseMessaging.getInstance()
                                .subscribeToTopic(
                                        "timezone_" + countryGMT + "_topic");
                        LogUtils.logDebug("PushModule", "has subscribe timezone topic=timezone_" +
                                countryGMT + "_topic");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void registerClickReceiver() {
        if (appContext == null) {
            return;
        }

        // Both actions carry the package name as a prefix, which matches the endsWith check in
        // NotificationReceiver for the cancel action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(appContext.getPackageName() + ".push.click.action");
        filter.addAction(appContext.getPackageName() + ".push.cancel.action");
        NotificationReceiver receiver = new NotificationReceiver();
        // Below API 33 the sender must hold the signature permission the manifest declares.
        if (Build.VERSION.SDK_INT >= 33) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out on API 33 and later.
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter,
                    appContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * @param country 当前手机所在国家/地区信息
     */
    public static void init(Context context, String country) {
        // The context must be stored before the next two calls, which do nothing without it.
        PushManager.appContext = context;
        PushManager.country = country;

        registerClickReceiver();
        syncLanguageAndTimezoneTopics();
    }

    /**
     * 每个标签，都按照country_topic格式命名
     */
    public static void subscribeCountryTopic(final String country) {

        DisplayUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // The new country is saved only when a different one is already stored, so a first
                // call with nothing saved subscribes without recording the country.
                String oldCountry = PushConfigStore.getInstance().getCountryCode();
                if (oldCountry != null && !oldCountry.equals(country)) {
                    FirebaseMessaging.getInstance()
                            .unsubscribeFromTopic(
                                    oldCountry + "_topic");
                    PushConfigStore.getInstance().setCountryCode(country);
                }
                // The completion and failure listeners only log; a failed subscription is not
                // retried.
                Task<Void> task = FirebaseMessaging.getInstance()
                        .subscribeToTopic(
                                country + "_topic");
                task.addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        LogUtils.logDebug("PushModule", "subscribe country topic onComplete="
                                + task.isComplete());
                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtils.logDebug("PushModule", "subscribe country topic onFailure=" + e.getMessage());
                    }
                });

                // all_topic is joined on every call, whatever the country.
                FirebaseMessaging.getInstance()
                        .subscribeToTopic("all_topic");

                LogUtils.logDebug("PushModule", "has subscribe country topic=" + country + "_topic");

            }
        });
    }
}
