package com.cydelor.shop.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** Shop settings shared by the screens: the country sent to the server and resource names. */
public final class ShopConfig {
    private static final ShopConfig INSTANCE = new ShopConfig();

    private ShopConfig() {
    }

    public static ShopConfig getInstance() {
        return INSTANCE;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("assertion failed");
        }
    }

    /**
     * The name for the current language from a server name: a JSON map of language codes
     * ({"en":"Cat","zh":"猫"}) gives the entry of the current language, else "en"; a plain text
     * is returned as it is.
     */
    public static String getErpResourceValueName(String name) {
        if (TextUtils.isEmpty(name) || !name.trim().startsWith("{")) {
            return name == null ? "" : name;
        }
        try {
            JSONObject names = new JSONObject(name);
            Locale locale = Locale.getDefault();
            String tag = locale.getLanguage() + "_" + locale.getCountry();
            if (names.has(tag)) {
                return names.optString(tag);
            }
            if (names.has(locale.getLanguage())) {
                return names.optString(locale.getLanguage());
            }
            return names.optString("en", name);
        } catch (JSONException e) {
            return name;
        }
    }

    /** The shown name: the name of the current language with its first letter in upper case. */
    public static String formatName(String name) {
        String value = getErpResourceValueName(name).trim();
        if (value.isEmpty()) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
    }

    /**
     * Asks whether to go on over the mobile network; "continue" posts onContinue to handler
     * (or runs it when there is no handler).
     */
    public static void showNetworkChoiceDialog(Context context, CharSequence title, CharSequence message,
                                               final Runnable onContinue, final Handler handler) {
        new AlertDialog.Builder(context)
                .setTitle(title != null ? title : "Network")
                .setMessage(message != null ? message : "You are not on Wi-Fi. Continue?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onContinue != null) {
                        if (handler != null) {
                            handler.post(onContinue);
                        } else {
                            onContinue.run();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
