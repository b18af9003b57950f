package com.cydelor.common.utils;

import android.content.Context;

/**
 * The analytics app key, read from the manifest meta-data UMENG_APPKEY.
 */
public class AppKeyUtils {

    public static String getAppKey(Context context) {
        return MetaDataUtils.getMetaData(context, "UMENG_APPKEY", "");
    }
}
