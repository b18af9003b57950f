/*
 * Declares an Android Service whose onBind returns null, so clients cannot bind to it.
 */
package com.cydelor.challenge.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GameConnectServer extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
