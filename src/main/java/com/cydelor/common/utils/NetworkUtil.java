package com.cydelor.common.utils;

import android.content.Context;

/**
 * Connectivity checks; the network type uses the codes of com.cydelor.resource.NetworkUtils
 * (-1 none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 5 other).
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static int getNetworkType(Context context) {
        return com.cydelor.resource.NetworkUtils.getNetworkType(context);
    }
}
