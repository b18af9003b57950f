/*
 * Holds the activity, handler, listener and creation time shared by display ads, with empty
 * lifecycle hooks for subclasses to override. Builder collects these, and build creates a SplashAd
 * when splash is enabled, assigns the listener, then calls load before reset, the order SplashAd
 * needs because reset uses the views load inflates.
 */
package com.cydelor.ad.display;

import android.app.Activity;
import android.os.Handler;

import com.cydelor.ad.AdUtil;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装广告逻辑
 */
public class BaseAd {

    protected Activity activity;
    protected Handler handler;
    protected AdUtil.AdListener adListener;
    protected boolean closed = false;
    protected boolean loaded = false;
    /**
     * Set when the object is constructed; SplashAd measures from it how long the ad took to load.
     */
    protected final long createTime = System.currentTimeMillis();

    public BaseAd(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void reset() {

    }

    public void load() {}

    public void close() {
        closed = true;
    }

    public void onResume() {}

    public void onDestroy() {}

    /**
     * Always false here; SplashAd overrides it with its own finished flag, so the closed flag set
     * by close is not what this returns.
     */
    public boolean isClosed() {
        return false;
    }

    /**
     * Every call logs BM_launch with network_status on or off; only the online case also logs
     * BM_launch_networkOn.
     */
    protected void reportNetworkStatus(boolean networkOn){
        Map<String, String> logMap = new HashMap<>();
        if(networkOn){
            logMap.put("network_status", "on");
            EventCollector.onEvent(com.cydelor.app.AppHolder.getContext(), "BM_launch_networkOn");
        }
        else{
            logMap.put("network_status", "off");
        }
        EventCollector.onEventWithParams(com.cydelor.app.AppHolder.getContext(), "BM_launch", logMap);
    }

    /** 广告构造Builder */
    public static class Builder {
        Activity activity = null;
        Handler handler = null;

        AdUtil.AdListener adListener;

        boolean splashEnabled = true;

        public Builder() {}

        public BaseAd.Builder setActivity(Activity activity, boolean splashEnable) {
            this.activity = activity;
            this.splashEnabled = splashEnable;
            return this;
        }

        public BaseAd.Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public BaseAd.Builder setListener(AdUtil.AdListener listener) {
            this.adListener = listener;
            return this;
        }
        /**
         * Returns null when splash is disabled, so callers must check; a SplashAd returned here
         * has already run load and reset.
         */
        public BaseAd build() {
            BaseAd displayAd = null;

            if (splashEnabled) {
                displayAd = new SplashAd(activity, handler);
            }
            if (displayAd != null) {
                displayAd.adListener = adListener;
                displayAd.load();
                displayAd.reset();
            }
            return displayAd;
        }
    }
}
