/*
 * Passes version lookups for the given context straight to AppInfoUtils, with no caching or
 * handling of its own.
 */
package com.cydelor.util;

import android.content.Context;

import com.cydelor.common.utils.AppInfoUtils;

/** The installed app's version name and code. */
public class AppVersionUtils {

    public static String getVersionName(Context context) {
        return AppInfoUtils.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return AppInfoUtils.getVersionCode(context);
    }
}
