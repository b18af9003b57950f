/*
 * Persists three push-related strings (country code, language info and timezone info) in a private
 * SharedPreferences file, reached through one lazily created shared instance. Every getter and
 * setter goes through getPreferences(). Until PushConfig.appContext is set, reads return an empty
 * string and writes are silently dropped.
 */
package com.cydelor.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.challenge.push.PushConfig;

public class PushConfigStore {
    private static PushConfigStore instance;
    private SharedPreferences preferences = null;

    public static PushConfigStore getInstance() {
        if (instance == null) {
            instance = new PushConfigStore();
        }
        return instance;
    }

    public String getCountryCode() {
        if (getPreferences() != null) {
            return getPreferences().getString("country_code", "");
        } else {
            return "";
        }
    }

    public void setLanguageInfo(String languageInfo) {
        if (getPreferences() != null) {
            getPreferences().edit().putString("language_info", languageInfo).apply();
        }
    }

    public void setTimezoneInfo(String timezoneInfo) {
        if (getPreferences() != null) {
            getPreferences().edit().putString("timezone_info", timezoneInfo).apply();
        }
    }

    /**
     * Opens the preferences on the first call that finds PushConfig.appContext non-null and caches
     * them. While the context is null it returns null, and the next call tries again.
     */
    public SharedPreferences getPreferences() {
        if (preferences == null) {
            Context c = PushConfig.appContext;
            if (c  != null) {
                preferences = c. getSharedPreferences("push_config_pref", Context. MODE_PRIVATE);
            }
        }
        return preferences;
    }

    public void setCountryCode(String countryCode) {
        if (getPreferences() != null) {
            // apply() updates the in-memory value at once and writes it to disk in the background.
            getPreferences().edit().putString("country_code", countryCode).apply();
        }
    }

    public String getLanguageInfo() {
        if (getPreferences() != null) {
            return getPreferences().getString("language_info", "");
        } else {
            return "";
        }
    }

    public String getTimezoneInfo() {
        if (getPreferences() != null) {
            return getPreferences().getString("timezone_info", "");
        } else {
            return "";
        }
    }
}
