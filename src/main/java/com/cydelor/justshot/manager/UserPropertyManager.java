/*
 * Keeps per-user counters and install and version markers in the MMKV store named user_config, and
 * forwards user properties to analytics. The static helpers read and write that store, and each
 * next*Count method increments and saves a counter. updateCountProperty sends a counter's new
 * total as a property. setUserProperty passes each key and value to Firebase Analytics and into
 * the Facebook event path, each gated by its enabled flag.
 */
package com.cydelor.justshot.manager;

import android.content.Context;
import android.os.Bundle;

import com.facebook.GraphRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.util.MMKVHelper;

public class UserPropertyManager {
    private UserPropertyManager() {
    }

    /**
     * Returns the stored date, or the empty default if none has been saved.
     */
    public static String getDeviceInstallDate() {
        return getString("key_device_install_date", "");
    }

    public static String getAppVersionState() {
        int savedVersionCode = getSavedVersionCode();
        // Dots are removed and the rest is parsed as an integer, so "5.0.100947" becomes 50100947.
        int currentVersion = Integer.valueOf("5.0.100947".replace(".", ""));
        // No stored code means a first run: the current code is saved and "new" is returned. A
        // lower stored code saves the current one and returns "update". An equal or higher code
        // returns an empty string and saves nothing, so each state is reported once per version.
        if (savedVersionCode == 0) {
            saveVersionCode(currentVersion);
            return "new";

        } else if (savedVersionCode < currentVersion) {
            saveVersionCode(currentVersion);
            return "update";
        }
        return "";
    }

    private static UserPropertyManager instance;

    public static UserPropertyManager getInstance() {
        if (instance == null) {
            instance = new UserPropertyManager();
        }
        return instance;
    }

    private boolean firebaseEnabled = true;

    private boolean facebookEnabled = true;

    public static String getNetworkType(Context context) {
        String strNetworkType = "Other";
        try {
            // Codes not listed below, and any exception from the lookup, leave the result as
            // "Other".
            switch (com.cydelor.common.utils.NetworkUtil.getNetworkType(context.getApplicationContext())) {
                case 4112:
                    strNetworkType = "WIFI";
                    break;
                case 4113:
                    strNetworkType = "2G";
                    break;
                case 4114:
                    strNetworkType = "3G";
                    break;
                case 4115:
                    strNetworkType = "4G";
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strNetworkType;
    }

    private static int getSavedVersionCode() {
        return getInt("key_app_version_code", 0);
    }

    private static int getInt(String key, int defValue) {
        // All accessors use the same user_config store; the cast relies on decodeValue returning
        // the type of the default passed in.
        return (int) MMKVHelper.INSTANCE.decodeValue(key, defValue, "user_config");
    }

    private static String getString(String key, String defValue) {
        return (String) MMKVHelper.INSTANCE.decodeValue(key, defValue, "user_config");
    }

    private static void putInt(String key, int value) {
        MMKVHelper.INSTANCE.encodeValue(key, value, "user_config");
    }

    private static void putString(String key, String value) {
        MMKVHelper.INSTANCE.encodeValue(key, value, "user_config");
    }

    public static void setDeviceInstallDate(String value) {
        putString("key_device_install_date", value);
    }

    private static void saveVersionCode(int value) {
        putInt("key_app_version_code", value);
    }

    private static int nextPhotoCount() {
        // Read, increment, write: the first call stores and returns 1.
        int photoCount = getInt("key_photo_total_num", 0) + 1;
        putInt("key_photo_total_num", photoCount);
        return photoCount;
    }

    /**
     * Public, so callers can raise this counter without sending a property.
     */
    public static int nextStickerDownloadCount() {
        int stickerDownloadCount = getInt("key_sticker_download_total_num", 0) + 1;
        putInt("key_sticker_download_total_num", stickerDownloadCount);
        return stickerDownloadCount;
    }

    private static int nextVideoCount() {
        int videoCount = getInt("key_video_total_num", 0) + 1;
        putInt("key_video_total_num", videoCount);
        return videoCount;
    }

    public void setUserProperty(Context context, String key, String value) {
        LogUtil.logInfo("UserPropertyManager", "setUserProperty: [" + key + " , " + value + "]");
        // Each backend is called only if its flag is set; both flags start true.
        if (firebaseEnabled) {
            setFirebaseUserProperty(context, key, value);
        }
        if (facebookEnabled) {
            setFacebookUserProperty(context, key, value);
        }
    }

    private void flushFacebookEvents(Context context) {
    }

    public void logEvent(Context context, Bundle bundle) {
        if (!facebookEnabled) {
            return;
        }
        logFacebookEvent(context, bundle, null);
    }

    public void logFacebookEvent(Context context, Bundle bundle, GraphRequest.Callback callback) {
        if (!facebookEnabled) {
            return;
        }
        flushFacebookEvents(context);
    }

    public void setFacebookUserProperty(Context context, String key, String value) {
        if (!facebookEnabled) {
            return;
        }
        // The property becomes a one-entry Bundle keyed by its name and goes through logEvent.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        logEvent(context, bundle);
    }

    public void setFirebaseUserProperty(Context context, String key, String value) {
        if (!firebaseEnabled) {
            return;
        }
        // Firebase takes the pair directly as a user property.
        FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
    }

    public void updateCountProperty(Context context, String key) {
        // Unknown keys are ignored. local_sticker_num is fed by the sticker download counter, and
        // each total is sent as its decimal string.
        if ("share_video_num".equals(key)) {
            setUserProperty(context, "share_video_num", nextVideoCount() + "");
        } else if ("share_photo_num".equals(key)) {
            setUserProperty(context, "share_photo_num", nextPhotoCount() + "");
        } else if ("local_sticker_num".equals(key)) {
            setUserProperty(context, "local_sticker_num", nextStickerDownloadCount() + "");
        }
    }
}
