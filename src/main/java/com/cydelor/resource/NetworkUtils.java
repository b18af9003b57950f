/*
 * Reads the Android connectivity and telephony services to turn the current connection into a
 * small integer code, and to tell whether an active network is available. getNetworkType first
 * requires an available active network. It then prefers Wi-Fi and asks the telephony service for
 * the mobile radio type only when Wi-Fi is neither connected nor connecting.
 */
package com.cydelor.resource;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络工具
 */
public class NetworkUtils {
    /**
     * 获取网络类型（-1:无网络，1:Wi-Fi，2:2G，3:3G，4:4G，5:其他）
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        // A missing connectivity service is treated the same as having no network.
        if (connectivityManager == null) {
            return -1;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return -1;
        }
        // Wi-Fi is checked on its own, apart from the active network, so a Wi-Fi radio that is
        // still connecting already yields 1 even while mobile data is the active network.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (null != state && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return 1;
            }
        }
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // If the telephony service is missing, the result is -1 even though a non-Wi-Fi network
        // was found active above.
        if (teleManager == null) {
            return -1;
        }
        int networkType = teleManager.getNetworkType();
        // Every radio type not listed below falls to the default and yields 5, including
        // NETWORK_TYPE_UNKNOWN (0) and any generation newer than LTE.
        switch (networkType) {
            // 2G
            case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
            // The literal 7 equals TelephonyManager.NETWORK_TYPE_1xRTT.
            case 7:          // 电信1x
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 2;
            //3G
            case TelephonyManager.NETWORK_TYPE_EVDO_A: //电信 3g
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            // 4G
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 5;
        }
    }

    /**
     * 只判断网络能否用，至于是否有网络而不能上网就直接返回有网
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // With no active network, for example in airplane mode, the result is false.
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }
}
