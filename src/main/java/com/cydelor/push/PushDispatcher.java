/*
 * Routes push intents through an ordered list of PushInterceptor objects held by one shared
 * instance. handleIfAccepted, which NotificationReceiver uses, asks each interceptor
 * canHandleIntent and then handleIntent, stopping at the first that returns true.
 * handleByListeners skips the canHandleIntent check. When no interceptor takes the intent,
 * dispatch falls back to handleActionIntent, which reads actionType extras to open a web page or
 * an in-app activity.
 */
package com.cydelor.push;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PushDispatcher {

    /**
     * Registration order is dispatch order, so an earlier interceptor that returns true hides the
     * intent from later ones.
     */
    private List<PushInterceptor> listeners;

    public PushDispatcher() {
        listeners = new ArrayList<>();
    }

    /**
     * The holder class is initialized on the first call, so the JVM's class-init guarantee creates
     * the shared instance lazily and only once.
     */
    public static PushDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private void handleActionIntent(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                LogUtils.logDebug("FireBaseAction", "Key: " + key + " Value: " + intent.getExtras().get(key));
            }
            // 点击事件可以做操作
            if (intent.getExtras().keySet().contains("actionType")) { // actionType为了控制跳转操作
                try {
                    // A missing or non-numeric actionType makes parseInt throw; the catch below
                    // takes it, so nothing is opened.
                    int actionType = Integer.parseInt(intent.getExtras()
                            .getString("actionType", ""));
                    String webUrl = intent.getExtras().getString("webUrl", ""); // 跳转网页url
                    String appActivity = intent.getExtras().getString("appActivity", ""); // 跳转应用内页面
                    String appActivityData = intent.getExtras().getString("appActivityData",
                            ""); // 跳转应用内页面DATA数据
                    String videoTitle = intent.getExtras().getString("title", "");
                    switch (actionType) {
                        // When webUrl is empty the break inside the if is skipped and control
                        // falls into case 3, so actionType 2 with an appActivity value opens that
                        // activity.
                        case 2: {
                            if (!TextUtils.isEmpty(webUrl)) {
                                Uri uri = Uri.parse(webUrl);
                                Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
                                urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.startActivity(urlIntent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        case 3: {
                            if (!TextUtils.isEmpty(appActivity)) {
                                // AppActivity
                                Intent appActionIntent = new Intent();
                                // appActivity must be a fully qualified class name inside this
                                // app's package; an unknown class ends in
                                // ActivityNotFoundException, which is caught.
                                appActionIntent.setClassName(context, appActivity);
                                appActionIntent.putExtra("appActivityData", appActivityData);
                                appActionIntent.putExtra("video_title", videoTitle);
                                appActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.startActivity(appActionIntent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addListener(PushInterceptor pushInterceptor) {
        if (pushInterceptor == null || listeners == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(pushInterceptor);
        }
    }

    /**
     * Unlike handleIfAccepted, this asks every non-null listener to handle the intent; an
     * exception from any listener ends the loop and yields false.
     */
    public boolean handleByListeners(Context context, Intent intent) {
        try {
            if (listeners != null && !listeners.isEmpty()) {
                boolean processed = false;
                for (PushInterceptor listener : listeners) {
                    if (listener != null) {
                        processed = listener.handleIntent(context, intent);
                        if (processed) {
                            return processed;
                        }
                    }
                }
                return processed;
            }
        } catch (Exception e) {
            LogUtils.logException("PushModule", e);
        }

        return false;
    }

    public void dispatch(Context context, Intent intent) {
        if (handleByListeners(context, intent)) {
            return;
        }

        handleActionIntent(context, intent);
    }

    /**
     * Returns the internal list itself, so callers iterate or change the same list the dispatcher
     * uses.
     */
    public List<PushInterceptor> getListeners() {
        return listeners;
    }

    public boolean handleIfAccepted(Context context, Intent intent) {
        try {
            if (listeners != null && !listeners.isEmpty()) {
                boolean accepted = false;
                for (PushInterceptor listener : listeners) {
                    if (listener != null) {
                        accepted = listener.canHandleIntent(context, intent);
                        if (accepted) {
                            // A listener that says it can handle the intent but then returns false
                            // does not stop the loop; later listeners still get the intent.
                            accepted = listener.handleIntent(context, intent);
                            if (accepted) {
                                return accepted;
                            }
                        }
                    }
                }

                return accepted;
            }
        } catch (Exception e) {
            LogUtils.logException("PushModule", e);
        }

        return false;
    }

    private static class InstanceHolder {

        private static PushDispatcher instance = new PushDispatcher();
    }
}
