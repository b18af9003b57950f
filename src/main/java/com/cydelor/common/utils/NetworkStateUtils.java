package com.cydelor.common.utils;

import android.content.Context;

/** Network state under the name the subscription helpers use; the work is NetworkUtils'. */
public final class NetworkStateUtils {
    private NetworkStateUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
