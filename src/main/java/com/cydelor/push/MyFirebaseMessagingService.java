/*
 * Receives Firebase Cloud Messaging callbacks. Data-only messages go to the pushCore
 * PushMessageHandler, and notification messages go to this package's PushMessageHandler; each
 * handler is built inside a runnable posted to the service's Handler. Notification messages also
 * record the current date as the last notification date. A message with neither a data payload nor
 * a notification block is ignored. A refreshed registration token is sent to the chat token
 * endpoint, signed with the saved login's uid and session token.
 */
package com.cydelor.push;

import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.api.ChallengeApi;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.network.TokenSigner;
import com.cydelor.common.utils.DateUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.server.LoginResultModel;

import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, so it is shared across service instances; while true, notification messages are only
     * counted as a push_discarded event and are not handed to a handler.
     */
    private static boolean pushDiscarded;
    /**
     * Created with no explicit Looper, so it binds to the thread that constructs the service, and
     * the posted handler construction runs there rather than on the thread that delivers
     * onMessageReceived.
     */
    private Handler handler = new Handler();

    @Override
    public void onMessageReceived(final RemoteMessage message) {

        LogUtils.logDebug("FireBaseMessage", " receive message from fcm");

        // Data-only branch for a payload with no notification block; it returns early, so the
        // notification branch below never sees these messages.
        if (message.getData().size() > 0 && message.getNotification() == null) {

            LogUtils.logDebug("FirebaseMessaging", "onMessageReceived getData = " + message.getData());

            try {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Constructing the handler is the whole action; the instance is not kept.
                        new com.cydelor.challenge.push.pushCore.PushMessageHandler(getApplicationContext(),
                                message);
                    }
                });
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }

            return;
        }

        if (message.getNotification() != null) {
            if (pushDiscarded) {
                EventCollector.onEvent(getApplicationContext(), "push_discarded");
                return;
            }

            LogUtils.logDebug("FirebaseMessaging", "onMessageReceived getNotification = " + message.getData());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    new PushMessageHandler(getApplicationContext(), message);
                }
            });

            // save last notification's send Date
            ChallengeLauncher.trackEvent("last_notification_date",
                    DateUtils.formatCurrentDate("yyyyMMdd"));
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        LogUtils.logDebug("FirebaseMessaging",
                "onMessageReceived getNewToken = " + s);
        // The token upload needs a saved login with both a uid and a session token; otherwise the
        // new token is dropped without being sent.
        LoginResultModel userModel = LoginFacade.getSavedLoginResult(getBaseContext().getApplicationContext());
        if (userModel == null || StringUtils.isEmpty(userModel.uid) || StringUtils.isEmpty(userModel.token)) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("token", s);
        map.put("tokenVersion", "1");

        // For uid 42 this gives /v1/chatmsg/42/refresh/token, and the signature is computed over
        // that path with the session token.
        String url = String.format("/v1/chatmsg/%s/refresh/token", userModel.uid);
        String sign = TokenSigner.sign(url, userModel.token);

        ChallengeApi api = ApiFactory.createApiService();
        // uid is passed both as the path value and as a separate argument next to the signature;
        // all three callbacks are empty, so the upload's outcome has no effect and nothing
        // retries.
        api.refreshChatToken(userModel.uid,
                map,
                userModel.uid, sign).enqueue(new ApiCallback<BaseResponseModel<String>>() {
            @Override
            protected void onSuccess(BaseResponseModel<String> responseModel) {

            }

            @Override
            protected void onFail(int code, String msg) {

            }

            @Override
            protected void onOtherCode(BaseResponseModel<String> responseModel) {

            }
        });
    }
}
