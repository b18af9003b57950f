package com.cydelor.ads.intent;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.ad.server.AdItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the ads each source of a slot showed today, against the source's day limit.
 */
public class AdFrequencyLimiter {

    static final String PREFS = "ads_frequency";

    public static boolean isOverLimit(Context context, int slotId, AdItem.AdInfo info) {
        if (context == null || info == null || info.dayLimit <= 0) {
            return false;
        }
        return prefs(context).getInt(key(slotId, info), 0) >= info.dayLimit;
    }

    public static void recordShown(Context context, int slotId, AdItem.AdInfo info) {
        if (context == null || info == null) {
            return;
        }
        SharedPreferences prefs = prefs(context);
        String key = key(slotId, info);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The day is part of the key, so yesterday's count does not hold today. */
    private static String key(int slotId, AdItem.AdInfo info) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return day + "_" + slotId + "_" + info.getId();
    }
}
