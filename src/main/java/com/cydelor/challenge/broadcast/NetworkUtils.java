/*
 * Reduces the device's connectivity to one code: 1 for Wi-Fi, 0 for mobile and -1 otherwise, with
 * a connected Wi-Fi network winning over mobile. Below API 21 it asks ConnectivityManager for the
 * Wi-Fi and mobile NetworkInfo by type. From API 21 it walks getAllNetworks and keeps the
 * NetworkInfo of each of those two types it meets. Both paths return -1 when the connectivity
 * service is unavailable.
 */
package com.cydelor.challenge.broadcast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    /**
     * 获取当前网络连接状态  -1 没有连接  1 表示 wifi  0 表示 mobile
     */
    public static int getNetworkType(Context context) {

        // Starts at -1, so any path that assigns nothing reports no connection, such as a missing
        // service or no connected network.
        int netType = -1;
        NetworkInfo wifiInfo = null;
        NetworkInfo mobileInfo = null;
        if(Build.VERSION.SDK_INT < 21){
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return netType;
            }
            wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // With no Wi-Fi info the answer rests on mobile alone: connected mobile gives 0, and
            // disconnected or absent mobile gives -1.
            if(wifiInfo == null){
                netType = (mobileInfo != null && mobileInfo.isConnected()) ? 0 : -1;
                return netType;
            }
            if(wifiInfo == null && mobileInfo == null){
                netType = -1;
                return netType;
            }
            if(wifiInfo != null && mobileInfo == null){
                if(wifiInfo.isConnected()){
                    netType = 1;
                }else{
                    netType = -1;
                }
                return netType;
            }
            if(wifiInfo == null && mobileInfo != null){
                if(mobileInfo.isConnected()){
                    netType = 0;
                }else{
                    netType = -1;
                }
                return netType;
            }
            // With both infos present, a connected Wi-Fi gives 1 whatever mobile's state, only
            // mobile connected gives 0, and neither connected leaves -1.
            if(wifiInfo != null && mobileInfo != null){
                if(wifiInfo.isConnected() && mobileInfo.isConnected()){
                    netType = 1;
                }else if(wifiInfo.isConnected() && !mobileInfo.isConnected()){
                    netType = 1;
                }else if(!wifiInfo.isConnected() && mobileInfo.isConnected()){
                    netType = 0;
                }
                return netType;
            }
        }else{

            StringBuilder sb = new StringBuilder();

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return netType;
            }
            Network[] networks = connectivityManager.getAllNetworks();
            // Null NetworkInfo entries are skipped; when several networks share a type, the last
            // one listed is the one kept.
            for(int i = 0; i < networks.length; i++){
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                if(networkInfo == null){
                    continue;
                }
                sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                    wifiInfo = networkInfo;
                }else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                    mobileInfo = networkInfo;
                }
            }

            // Same priority as the older path: a connected Wi-Fi returns 1 before mobile is looked
            // at, so mobile only decides when Wi-Fi is absent or down.
            if(wifiInfo != null && wifiInfo.isConnected()){
                netType = 1;
                return netType;
            }
            if(mobileInfo != null && mobileInfo.isConnected()){
                netType = 0;
            }else{
                netType = -1;
                return netType;
            }
        }
        return netType;
    }
}
