package com.cydelor.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtils {

    /**
     * return meta value in AndroidManifest.xml
     *
     * @param context      context
     * @param key          meta key
     * @param defaultValue return it if not find the meta
     * @return return actual meta data or defaultValue
     */
    public static String getMetaData(Context context, String key, String defaultValue) {

        String value = readMetaData(context, key);
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * A meta-data value of any type is returned via toString(); an integer 10, for example,
     * becomes "10". Returns null when the key is absent or the package lookup fails.
     */
    private static String readMetaData(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        Object res = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle meta = info.metaData;
                if (meta != null) {
                    res = meta.get(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (res == null) {
            return null;
        }

        return res.toString();
    }

}
