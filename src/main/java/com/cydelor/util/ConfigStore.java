package com.cydelor.util;

import android.content.Context;

import com.cydelor.justshot.MainApplication;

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
}
