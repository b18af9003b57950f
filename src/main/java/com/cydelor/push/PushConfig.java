/*
 * Saves and reads three push-related strings (country code, language info, timezone info) in the
 * "push_config" preference store through PreferenceHelper. Each getter passes an empty string as
 * the default, and each setter writes under the same key its getter reads.
 */
package com.cydelor.push;

import com.cydelor.util.PreferenceHelper;

public class PushConfig {

    public static String getCountryCode() {
        return get("country_code", "");
    }

    public static String getLanguageInfo() {
        return get("language_info", "");
    }

    public static String getTimezoneInfo() {
        return get("timezone_info", "");
    }

    /**
     * The value from PreferenceHelper is cast to String, so anything other than a String stored
     * under one of these keys fails with ClassCastException.
     */
    private static String get(String key, String defaultValue) {
        return (String) PreferenceHelper.getValue(key, defaultValue, "push_config");
    }

    private static void put(String key, String value) {
        PreferenceHelper.putValue(key, value, "push_config");
    }

    public static void setCountryCode(String countryCode) {
        put("country_code", countryCode);
    }

    public static void setLanguageInfo(String languageInfo) {
        put("language_info", languageInfo);
    }

    public static void setTimezoneInfo(String timezoneInfo) {
        put("timezone_info", timezoneInfo);
    }
}
