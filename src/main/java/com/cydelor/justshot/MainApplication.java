/*
 * Runs the app-wide setup once in onCreate, in a fixed order: shared configuration and components,
 * analytics, ads, traffic source, push, subscription and remote config. A lifecycle callback keeps
 * stackActivities in step with activities being created and destroyed, and getStackActivities
 * hands out a copy.
 */
package com.cydelor.justshot;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calnonex.component.base.ComponentFactory;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.eventcollector.stat.FacebookStat;
import com.cydelor.common.eventcollector.stat.FirebaseStat;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.common.eventcollector.stat.FlurryStat;
import com.cydelor.common.eventcollector.stat.UmengStat;
import com.cydelor.core.AppContextProvider;
import com.cydelor.push.PushDispatcher;
import com.cydelor.push.PushManager;
import com.cydelor.justshot.camera.PushHandler;
import com.cydelor.justshot.manager.RemoteConfigManager;
import com.cydelor.justshot.subscribe.SubscribeClient;
import com.cydelor.vibe.ads.AdLifecycleCenter;
import com.facebook.FacebookSdk;
import com.lanrovo.trafficsource.ChannelSetting;
import com.lanrovo.trafficsource.TrafficSourceSdk;

import app.usersource.NaturalUserConfig;
import sweetsnap.lite.snapchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the shared components and the analytics services, and keeps the stack
 * of running activities, bottom first, by class name.
 */
public class MainApplication extends Application {

    /**
     * Set at the start of onCreate; null before it.
     */
    private static MainApplication instance;

    private final List<String> stackActivities = new ArrayList<>();

    private final NaturalUserConfig naturalUser = new NaturalUserConfig();

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so getInstance returns this app for the rest of
        // onCreate.
        instance = this;
        AppPreferences.getInstance().appContext = this;
        com.cydelor.AppConfig.getInstance().init(this);
        com.cydelor.util.StickerConfigReplacer.initDirs(this);
        AppContextProvider.init(this);
        ComponentFactory.getInstance().initFactory(this);
        // what the Facebook SDK's init provider does on a device (Robolectric starts no providers):
        // it reads the app id and client token from the manifest
        FacebookSdk.sdkInitialize(this);
        // Each stat service is added to the event collector, four in all.
        EventCollector.addStatApi(this, new FirebaseStat());
        EventCollector.addStatApi(this, new FacebookStat());
        EventCollector.addStatApi(this, new FlurryStat());
        EventCollector.addStatApi(this, new UmengStat());
        AdLifecycleCenter.INSTANCE.register(this);
        // ActivityPerformanceTracker receives every activity's lifecycle callbacks, just as the
        // stack tracker below does.
        registerActivityLifecycleCallbacks(new ActivityPerformanceTracker());
        // the Facebook source needs the app's Facebook id
        TrafficSourceSdk.getInstance().init(new ChannelSetting(true, true, !getString(R.string.facebook_app_id).isEmpty(), true));
        // The listener is in place before init, so a channel resolved during init already reaches
        // the traffic source SDK.
        naturalUser.addListener(TrafficSourceSdk.getInstance()::onChannelResolved);
        naturalUser.init(this);
        // a notification with no target of its own opens the launcher
        PushManager.init(this, SplashActivity.class.getName());
        PushDispatcher.getInstance().addListener(PushHandler.getInstance());
        SubscribeClient.getInstance().init(this);
        ChallengeNavigator.initialize(this, null);
        RemoteConfigManager.getInstance().init();
        // Keeps stackActivities in step with activity creation and destruction.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Names are appended on creation, so the most recently created activity is last;
                // each created activity is also handed to naturalUser.
                stackActivities.add(activity.getClass().getName());
                naturalUser.attachActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes the last entry with this class name, since several instances of one
                // class may be listed: with A, B, A, destroying an A leaves A, B.
                stackActivities.remove(stackActivities.lastIndexOf(activity.getClass().getName()));
            }
        });
    }

    public List<String> getStackActivities() {
        // Returns a copy, so callers can neither change the list nor see later changes.
        return new ArrayList<>(stackActivities);
    }
}
