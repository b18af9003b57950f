/*
 * Handles a tap on a pushed notification by logging an analytics event about the click and then
 * starting the Activity intent carried in the broadcast. The broadcast must carry that target as
 * the parcelable extra "realIntent"; without it nothing is tracked or launched. What gets tracked
 * depends on the "messageCreateFrom" extra and, for non-Firebase sources, on the numeric
 * "messageType" extra inside the target intent.
 */
package com.cydelor.challenge.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String userUid = intent.getStringExtra("userUid");
        String messageId = intent.getStringExtra("messageId");
        String from = intent.getStringExtra("messageCreateFrom");
        LogUtils.logDebug("message", "messageId:" + messageId);

        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent == null) {
            return;
        }

        // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP reuses an
        // existing instance of the target and closes the Activities above it.
        realIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Map<String, String> map = new HashMap<>(1);
        // An empty source skips all tracking, but the Activity still starts.
        if (TextUtils.isEmpty(from) == false) {
            if ("messageCreateFromFireBase".equals(from)){
                map.put("value", "firebase");
                ChallengeLauncher.trackEventWithMap("notification_click", map);
            } else {

                ChallengeLauncher.trackPushClick(MessageClickReceiver.class.getSimpleName(),
                        userUid, messageId, NetworkTime.currentTimeMillis() / 1000);

                // messageType must be numeric text, because parseInt throws on anything else
                // before the launch. Only the chat, super-like and match types fill the map, so an
                // unknown type leaves it empty and no event is sent.
                String msgType = realIntent.getStringExtra("messageType");
                if(!TextUtils.isEmpty(msgType)){
                    switch (Integer.parseInt(msgType)) {
                        case FireBaseMessage.MESSAGE_TYPE_CHAT:
                            map.put("value", "chat");
                            break;
                        case FireBaseMessage.MESSAGE_TYPE_SUPER_LIKE:
                            map.put("value", "superlike");
                            break;
                        case FireBaseMessage.MESSAGE_TYPE_MATCHED_SUCCESS:
                            map.put("value", "match");
                            break;
                        default:
                            break;
                    }
                    if (map.size()!=0){
                        ChallengeLauncher.trackEventWithMap("notification_click", map);
                    }

                }


            }
        }

        try {
            context.startActivity(realIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
