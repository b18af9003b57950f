/*
 * Lets other components take over a push, either by supplying their own click intent or by
 * consuming the message so that no default notification is shown.
 */
package com.cydelor.push;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

public interface PushInterceptor {

  boolean handleIntent(Context context, Intent intent);

  boolean handleMessage(Context context, RemoteMessage message);

  Intent createIntent(Context context, RemoteMessage message);

  boolean canHandleIntent(Context context, Intent intent);
}
