package com.cydelor.challenge.util;

import android.content.Context;

/** Network checks under the names the Kotlin screens call; the work is ChatUtils' and common's. */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.cydelor.common.utils.NetworkUtils.isNetworkAvailable(context);
    }

    /** True when the caller should stop: no context, or offline (a toast was shown). */
    public static boolean checkNetworkAndToast(Context context) {
        return ChatUtils.checkNetworkAndToast(context);
    }
}
