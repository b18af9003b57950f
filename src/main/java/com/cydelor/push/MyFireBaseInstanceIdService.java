package com.cydelor.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cydelor.common.utils.LogUtils;

/**
 * @Description: 主要用于监测FCM Token的变化 当FCM Token的值改变时，onTokenRefresh() 回调会被触发。
 */

public class MyFireBaseInstanceIdService extends FirebaseInstanceIdService {




    /**
     * Called when the FCM token changes; reads the current token, logs it and hands it to
     * sendRegistrationToServer, which does nothing with it.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.log("MyFireBaseInstanceIdService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }



    /**
     * Hook for handing the refreshed token on; it does nothing at present.
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

    }


}
