package com.cydelor.util;

import android.content.Context;

import com.cydelor.justshot.MainApplication;
import com.cydelor.resource.SettingsHelper;

import java.io.InputStream;
import java.io.OutputStream;

/** Settings the server configuration stored on the device. */
public final class ConfigStore {
    private ConfigStore() {
    }

    /** The country code saved in the shared settings ("common_sp"), or "" when none is stored. */
    public static String getCountryCode() {
        Context context = MainApplication.getInstance();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("common_sp", Context.MODE_PRIVATE)
                .getString("country_code", "");
    }

    /** The sticker-config replacement flag: -1 until the bundled configs have been copied once. */
    public static float getLastConfigUpdateFlag() {
        return SettingsHelper.getVersionCode(MainApplication.getInstance());
    }

    public static void markConfigUpdated() {
        SettingsHelper.setVersionCode(MainApplication.getInstance());
    }

    public static String getLastVersionName() {
        return SettingsHelper.getVersionCodeName(MainApplication.getInstance());
    }

    public static void setLastVersionName(String versionName) {
        SettingsHelper.setVersionCodeName(MainApplication.getInstance(), versionName);
    }

    public static void copyStream(InputStream in, OutputStream out) {
        SettingsHelper.copyStream(in, out);
    }
}
