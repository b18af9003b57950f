/*
 * Handles notification click and cancel broadcasts: it unwraps the Intent stored in the realIntent
 * extra, records whether the push came from the erp processor or from Firebase, offers it to
 * PushDispatcher's interceptors and otherwise launches it as an activity.
 */
package com.cydelor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.LogUtils;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logDebug("info", "messageId:" + intent.getStringExtra("messageId"));
        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent == null) {
            return;
        }

        String action = intent.getAction();
        // Cancel broadcasts stop here, after the logging above, with no click event recorded.
        if (action != null && action.endsWith(".push.cancel.action")) {
            return;
        }

        if (!TextUtils.isEmpty(realIntent.getStringExtra("processor"))) {
            EventCollector.onEvent(context, "key_push_click_erp");
        } else {
            EventCollector.onEvent(context, "key_push_click_firebase");
        }

        if (PushDispatcher.getInstance().handleIfAccepted(context, realIntent)) {
            return;
        }

        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of the target activity.
        realIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(realIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
