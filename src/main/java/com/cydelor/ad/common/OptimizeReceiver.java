/*
 * Receives broadcasts and only logs each intent's action through Logger, doing nothing else with
 * them.
 */
package com.cydelor.ad.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydelor.intent.Logger;

public class OptimizeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("receiver broadcast : %s", new Object[]{intent.getAction()});
    }

}
