/*
 * StatApi implementation backed by FirebaseAnalytics. init obtains the instance and sets user
 * properties: country from the app's shared preferences, plus language, app version, channel
 * meta-data and device id. The log methods swallow any exception, so calls made before init drop
 * their events instead of crashing. setUserProperty returns early when the instance is missing.
 */
package com.cydelor.common.eventcollector.stat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydelor.common.utils.PackageUtils;

import java.util.Locale;
import java.util.Map;

public class FirebaseStat implements StatApi {

    private static final String COUNTRY_CODE_KEY = "country_code_220";
    /**
     * Null until init runs. The log methods rely on the catch blocks and setUserProperty relies on
     * its null check to cope with that.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void setup(Context context) {

    }

    @Override
    public void logEventWithParams(Context context, String event, Map<String, String> map) {
        Bundle params = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        // If init has not run, the null instance throws here and the catch drops the event
        // silently.
        try {
            firebaseAnalytics.logEvent(event, params);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void setUserProperty(Context context, String property, String value) {
        // Firebase接口可能拿不到
        if (firebaseAnalytics == null) {
            return;
        }
        firebaseAnalytics.setUserProperty(property, value);
    }

    @Override
    public boolean init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // 国家区域
        String countryCode =
            context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE)
                .getString(COUNTRY_CODE_KEY, "");
        // The country property is set only when a non-empty code was stored under country_code_220
        // in camera_config_pref; otherwise it is left untouched.
        if (!TextUtils.isEmpty(countryCode)) {
            firebaseAnalytics.setUserProperty("country", countryCode);
        }
        // 设备信息等
        firebaseAnalytics.setUserProperty("language", Locale.getDefault().getLanguage());
        firebaseAnalytics.setUserProperty("version", PackageUtils.getVersionName(context));
        // The channel comes from the UMENG_CHANNEL meta-data with a null default.
        firebaseAnalytics.setUserProperty("channel",
            PackageUtils.getMetaData(context, "UMENG_CHANNEL", null));
        firebaseAnalytics.setUserProperty("deviceId", PackageUtils.getDeviceId(context));
        // init has no failure path of its own, so it always reports true unless one of the calls
        // above throws.
        return true;
    }

    @Override
    public void logEvent(Context context, String event) {
        // Firebase接口可能拿不到
        try {
            // Events without parameters are sent with an empty Bundle.
            firebaseAnalytics.logEvent(event, new Bundle());
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void setDebugMode(Boolean debug) {

    }
}
