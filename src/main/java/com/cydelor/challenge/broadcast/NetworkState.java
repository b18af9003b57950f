/*
 * Reports the active connection as 1 for Wi-Fi, 0 for mobile or -1 for none, and Wi-Fi is
 * preferred whenever both are connected. Before Lollipop it asks the ConnectivityManager by legacy
 * type constant; from Lollipop on it walks every Network and reads each one's NetworkInfo.
 */
package com.cydelor.challenge.broadcast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkState {

    /**
     * 获取网络类型
     *
     * @return 1 for Wi-Fi, 0 for mobile, -1 for none
     */

    public static int getNetworkType(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service is treated as no network.
            if (connMgr == null) {
                return -1;
            }

            NetworkInfo WifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // When neither a Wi-Fi nor a mobile NetworkInfo exists, there is nothing that could be
            // connected.
            if (WifiInfo == null && connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null) {
                return -1;
            }

            NetworkInfo MobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (WifiInfo == null && MobileInfo == null) {
                return -1;
            }
            // Only one of the two types is present here, so the answer depends on that type alone.
            if (WifiInfo == null) {
                if (!MobileInfo.isConnected()) {
                    return -1;
                } else {
                    return 0;
                }
            }
            if (MobileInfo == null) {
                if (!WifiInfo.isConnected()) {
                    return -1;
                } else {
                    return 1;
                }
            }
            // These four branches cover every pair of connected flags, so this path never reaches
            // the final return; Wi-Fi wins when both are connected.
            if (!WifiInfo.isConnected() && !MobileInfo.isConnected()) {
                return -1;
            } else if (WifiInfo.isConnected() && MobileInfo.isConnected()) {
                return 1;
            } else if (WifiInfo.isConnected() && !MobileInfo.isConnected()) {
                return 1;
            } else if (!WifiInfo.isConnected() && MobileInfo.isConnected()) {
                return 0;
            }
        } else {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return -1;
            }
            Network[] networks = connMgr.getAllNetworks();
            StringBuilder sb = new StringBuilder();
            NetworkInfo wifiNetworkInfo = null;
            NetworkInfo cellularNetworkInfo = null;
            // If several networks share a type, the last one seen replaces the earlier ones; types
            // other than Wi-Fi and mobile are ignored, so a device connected only by some other
            // type reports -1.
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo lNetInfo = connMgr.getNetworkInfo(networks[i]);

                if (lNetInfo != null) {
                    sb.append(lNetInfo.getTypeName() + " connect is " + lNetInfo.isConnected());
                    if (lNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifiNetworkInfo = lNetInfo;
                    } else if (lNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        cellularNetworkInfo = lNetInfo;
                    }
                }
            }
            // Wi-Fi is checked first, so a device with both links connected reports 1.
            if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                return 1;
            }
            if (cellularNetworkInfo != null && cellularNetworkInfo.isConnected()) {
                return 0;
            }
        }
        // Also reached with an empty network list, or when neither a Wi-Fi nor a mobile network is
        // connected.
        return -1;
    }
}
