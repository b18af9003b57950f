/*
 * StatApi implementation that sends events to the Facebook AppEventsLogger. The logger is created
 * by init, which needs the app id from manifest meta-data, and both logging methods call init on
 * demand if the logger is still missing. setup, setUserProperty, onPause and onResume do nothing.
 */
package com.cydelor.common.eventcollector.stat;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.Map;
import java.util.Set;

public class FacebookStat implements StatApi {

    /**
     * Stays null until init finds a non-empty app id; the two log methods treat null as "not
     * ready" and drop the event.
     */
    AppEventsLogger appEventsLogger;

    @Override
    public void setup(Context context) {

    }

    @Override
    public void logEventWithParams(Context context, String event, Map<String, String> map) {
        // Each map entry is copied as a string extra; a null map throws here, before any init
        // attempt.
        Bundle bundle = new Bundle();
        Set<String> set = map.keySet();
        for (String key : set) {
            bundle.putString(key, map.get(key));
        }
        // The logger is created lazily on the first call.
        // Only calls made after a successful init reach the logger.
        if (appEventsLogger == null) {
            init(context);
        }
        if (appEventsLogger != null) {
            appEventsLogger.logEvent(event, bundle);
        }
    }

    @Override
    public void setUserProperty(Context context, String property, String value) {

    }

    @Override
    public boolean init(Context context) {
        String appId =
            PackageUtils.getMetaData(context, "com.facebook.sdk.ApplicationId", "");
        // With no app id, init returns false and leaves the logger null, so every later log call
        // tries init again and drops its event.
        if (StringUtils.isEmpty(appId)) {
            LogUtils.logError("FacebookStatImpl",
                "ApplicationId : com.facebook.sdk.ApplicationId is empty !!!!!");
            return false;
        }
        appEventsLogger = AppEventsLogger.newLogger(context);
        return true;
    }

    @Override
    public void logEvent(Context context, String event) {
        if (appEventsLogger == null) {
            init(context);
        }
        if (appEventsLogger != null) {
            appEventsLogger.logEvent(event);
        }
    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    /**
     * Passing false only turns off the SDK's debug flag; an APP_EVENTS logging behavior added by
     * an earlier true call is not removed.
     */
    @Override
    public void setDebugMode(Boolean debug) {
        FacebookSdk.setIsDebugEnabled(debug);
        if (debug) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }
}
