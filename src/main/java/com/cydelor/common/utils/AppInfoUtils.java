/*
 * Reads facts about this app and the device from the package manager and secure settings. The
 * version getters share packageInfo, which looks up this app's own package and gives null when
 * that fails, so they fall back to an empty name or a code of 0 instead of throwing. Both
 * meta-data getters pass their arguments unchanged to MetaDataUtils.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Facts about the installed app: version, manifest meta-data, device id, other installed apps.
 */
public class AppInfoUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // getLongVersionCode puts the major version in the high 32 bits, and the int cast keeps
        // only the low 32: a long code of 0x100000005 comes back as 5.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        return MetaDataUtils.getMetaData(context, key, defaultValue);
    }

    public static String getMetaDataString(Context context, String key, String defaultValue) {
        return MetaDataUtils.getMetaData(context, key, defaultValue);
    }

    /** Settings.Secure.ANDROID_ID; empty when the device gives none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context or an empty name gives false without asking the package manager.
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
