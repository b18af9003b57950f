/*
 * Turns connectivity-change broadcasts into one network-type code. onReceive ignores other actions
 * and asks NetworkUtils.getNetworkType for -1, 0 or 1. It then hands that code to whichever
 * ConnectivityListener was set last; with none set, the code is dropped.
 */
package com.cydelor.challenge.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetWorkStateReceiver extends BroadcastReceiver {

    public ConnectivityListener changeListener = null;

    public void setChangeListener(ConnectivityListener listener) {
        changeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NetBroadcastReceiver","NetBroadcastReceiver changed");
        // 如果相等的话就说明网络状态发生了变化
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int netWorkState = NetworkUtils.getNetworkType(context);
            if (changeListener != null) {
                changeListener.onChangeListener(netWorkState);
            }
        }
    }

    public interface ConnectivityListener {
        /**
         * netMobile receives the getNetworkType code: 1 Wi-Fi, 0 mobile, -1 none.
         */
        public void onChangeListener(int netMobile);
    }
}
