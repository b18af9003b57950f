package com.cydelor.challenge.util;

import android.text.TextUtils;

import java.util.Locale;

/** Whether the device names a region (a country in its locale), which region-bound content needs. */
public final class RegionUtils {
    private RegionUtils() {
    }

    public static boolean isRegionEnabled() {
        return !TextUtils.isEmpty(Locale.getDefault().getCountry());
    }
}
