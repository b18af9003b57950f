/*
 * StatApi implementation that sends events to FlurryAgent. init picks the meta-data entry holding
 * the Flurry key according to the beta flag, then builds the agent with verbose logging,
 * uncaught-exception capture and a 10-second session continuation. The log methods call
 * FlurryAgent directly without checking that init succeeded.
 */
package com.cydelor.common.eventcollector.stat;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.Map;
import java.util.Set;

public class FlurryStat implements StatApi {

    @Override
    public void setup(Context context) {

    }

    @Override
    public void logEventWithParams(Context context, String event, Map<String, String> map) {
        // The parameter map is handed to FlurryAgent unchanged.
        FlurryAgent.logEvent(event, map);
        Bundle bundle = new Bundle();
        Set<String> set = map.keySet();
        for (String key : set) {
            bundle.putString(key, map.get(key));
        }
    }

    @Override
    public void setUserProperty(Context context, String property, String value) {

    }

    @Override
    public boolean init(Context context) {
        // debug 包使用开发者渠道
        String flurryChannel;
        // Beta builds read FLURRY_CHANNEL_DEV and others read FLURRY_CHANNEL, so the two builds
        // report under separate keys.
        if (AssertUtils.isBeta()) {
            flurryChannel = "FLURRY_CHANNEL_DEV";
        } else {
            flurryChannel = "FLURRY_CHANNEL";
        }
        String flurry =
            PackageUtils.getMetaData(context, flurryChannel, null);
        // When the chosen meta-data entry is missing or empty, init logs an error, returns false
        // and never builds the agent.
        if (StringUtils.isEmpty(flurry)) {
            Log.e("FlurryStatApiImpl", "Flurry_channel" + flurryChannel + " is empty !!!!!");
            return false;
        }
        // The key is read again from the same meta-data entry that was just checked.
        // withContinueSessionMillis(10000) lets a session go on if the app returns within 10
        // seconds.
        new FlurryAgent.Builder()
            .withLogEnabled(true)
            .withCaptureUncaughtExceptions(true)
            .withContinueSessionMillis(10000)
            .withLogLevel(Log.VERBOSE)
            .build(context, PackageUtils.getMetaData(context, flurryChannel, null));
        return true;
    }

    @Override
    public void logEvent(Context context, String event) {
        FlurryAgent.logEvent(event);

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void setDebugMode(Boolean debug) {
        // Only toggles Flurry's own logging; the agent built in init already enabled it.
        FlurryAgent.setLogEnabled(debug);
    }
}
