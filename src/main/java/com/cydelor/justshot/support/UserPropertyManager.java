/*
 * Sends user properties to Firebase Analytics and to the Facebook AppEventsLogger. It keeps the
 * device id, install date, share and sticker counters, and the last seen version code in the
 * private SharedPreferences file user_property_sp. setUserProperty fans out: Firebase gets the
 * pair directly, while logEvent wraps it in a Bundle that passes through logBundleEvent to
 * updateUserProperties, which first sets the Facebook user id. Both enable flags start true, and
 * nothing in the class changes them.
 */
package com.cydelor.justshot.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.resource.DeviceInfo;
import com.cydelor.resource.NetworkUtils;

public class UserPropertyManager {
    private static final String KEY_APP_VERSION_CODE = "key_app_version_code";
    private static final String KEY_DEVICE_INSTALL_DATE = "key_device_install_date";
    private static final String KEY_DEVICE_UNIQUE_ID = "key_device_unique_id";
    private static final String KEY_PHOTO_TOTAL_NUM = "key_photo_total_num";
    private static final String KEY_STICKER_DOWNLOAD_TOTAL_NUM = "key_sticker_download_total_num";
    private static final String KEY_VIDEO_TOTAL_NUM = "key_video_total_num";
    private static final String SP_NAME = "user_property_sp";
    private static UserPropertyManager instance = null;
    private boolean eventsEnabled = true;
    private boolean firebaseEnabled = true;

    public static UserPropertyManager getInstance() {
        if (instance == null) {
            instance = new UserPropertyManager();
        }
        return instance;
    }

    /**
     * Returns an empty string until an id has been saved.
     */
    public static String getDeviceId(Context context) {
        return context.getSharedPreferences(SP_NAME, 0).getString(KEY_DEVICE_UNIQUE_ID, "");
    }

    private static void saveDeviceId(Context context, String deviceId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, 0).edit();
        editor.putString(KEY_DEVICE_UNIQUE_ID, deviceId);
        editor.apply();
    }

    /**
     * Creates and saves an id only when none is stored, so later calls reuse the first one. This
     * runs before every Facebook property update.
     */
    private void initUserId(Context context) {
        String deviceId = getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceInfo.getUniqueId(context);
            saveDeviceId(context, deviceId);
        }
        LogUtils.logError("UserPropertyManager", "deviceId： " + deviceId);
        AppEventsLogger.setUserID(deviceId);
    }

    /**
     * The Facebook user id is set before sending, so every update carries the stored device id.
     */
    public void updateUserProperties(Context context, Bundle parameters, GraphRequest.Callback callback) {
        if (this.eventsEnabled) {
            initUserId(context);
            AppEventsLogger.updateUserProperties(parameters, callback);
        }
    }

    public static String getDeviceInstallDate(Context context) {
        return context.getSharedPreferences(SP_NAME, 0).getString(KEY_DEVICE_INSTALL_DATE, "");
    }

    public static void setDeviceInstallDate(Context context, String date) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, 0).edit();
        editor.putString(KEY_DEVICE_INSTALL_DATE, date);
        editor.apply();
    }

    /**
     * Maps the code from NetworkUtils to a label; any code other than 1 to 4 gives "Other".
     */
    public static String getNetworkType(Context context) {
        int networkType = NetworkUtils.getNetworkType(context);
        if (networkType == 1) {
            return "WIFI";
        }
        if (networkType == 4) {
            return "4G";
        }
        if (networkType == 3) {
            return "3G";
        }
        return networkType == 2 ? "2G" : "Other";
    }

    public void logBundleEvent(Context context, Bundle bundle) {
        if (this.eventsEnabled) {
            updateUserProperties(context, bundle, null);
        }
    }

    public void setUserProperty(Context context, String name, String value) {
        LogUtils.logError("UserPropertyManager", "setUserProperty: [" + name + " , " + value + "]");
        if (this.firebaseEnabled) {
            setFirebaseUserProperty(context, name, value);
        }
        if (this.eventsEnabled) {
            logEvent(context, name, value);
        }
    }

    /**
     * Unknown names do nothing. A known name bumps its stored counter and reports the new total as
     * a string; for example, a stored 4 is sent as "5".
     */
    public void trackCountProperty(Context context, String propertyName) {
        if ("share_video_num".equals(propertyName)) {
            setUserProperty(context, "share_video_num", incrementVideoCount(context) + "");
        } else if ("share_photo_num".equals(propertyName)) {
            setUserProperty(context, "share_photo_num", incrementPhotoCount(context) + "");
        } else if ("local_sticker_num".equals(propertyName)) {
            setUserProperty(context, "local_sticker_num", incrementStickerDownloadCount(context) + "");
        }
    }

    /**
     * A missing key counts as 0, so the first call returns 1. apply writes to disk asynchronously,
     * but the new value can be read from these preferences at once.
     */
    private static int incrementVideoCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, 0);
        int total = sp.getInt(KEY_VIDEO_TOTAL_NUM, 0) + 1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_VIDEO_TOTAL_NUM, total);
        editor.apply();
        return total;
    }

    private static int incrementPhotoCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, 0);
        int total = sp.getInt(KEY_PHOTO_TOTAL_NUM, 0) + 1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PHOTO_TOTAL_NUM, total);
        editor.apply();
        return total;
    }

    public static int incrementStickerDownloadCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, 0);
        int total = sp.getInt(KEY_STICKER_DOWNLOAD_TOTAL_NUM, 0) + 1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_STICKER_DOWNLOAD_TOTAL_NUM, total);
        editor.apply();
        return total;
    }

    private static int getSavedVersionCode(Context context) {
        return context.getSharedPreferences(SP_NAME, 0).getInt(KEY_APP_VERSION_CODE, 0);
    }

    private static void saveVersionCode(Context context, int versionCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, 0).edit();
        editor.putInt(KEY_APP_VERSION_CODE, versionCode);
        editor.apply();
    }

    /**
     * Returns "new" on the first run, "update" when the stored code is lower than the current one,
     * and "" otherwise. It saves the current code in the first two cases.
     */
    public static String checkVersionStatus(Context context) {
        int savedVersionCode = getSavedVersionCode(context);
        // Removing the dots turns "3.14.356" into 314356, the value that is compared and stored.
        int currentVersionCode = Integer.valueOf("3.14.356".replace(".", "")).intValue();
        // A stored 0 means no code was saved yet, since getSavedVersionCode defaults to 0.
        if (savedVersionCode == 0) {
            saveVersionCode(context, currentVersionCode);
            return "new";
        } else if (savedVersionCode >= currentVersionCode) {
            return "";
        } else {
            saveVersionCode(context, currentVersionCode);
            return "update";
        }
    }

    /**
     * The flag is checked here as well because this public method can be called directly.
     */
    public void setFirebaseUserProperty(Context context, String key, String value) {
        if (this.firebaseEnabled) {
            FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
        }
    }

    /**
     * Puts the pair into a one-entry Bundle keyed by the property name.
     */
    public void logEvent(Context context, String name, String value) {
        if (this.eventsEnabled) {
            Bundle parameters = new Bundle();
            parameters.putString(name, value);
            logBundleEvent(context, parameters);
        }
    }
}
