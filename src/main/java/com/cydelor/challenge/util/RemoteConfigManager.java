/*
 * Process-wide singleton that starts Firebase Remote Config, counts resumed activities to tell
 * foreground from background, and starts background loading of horoscope data and the local
 * database. Lifecycle tracking is registered only when initialize receives an Application. A
 * successful fetch reads a sales-promotion JSON and merges it into the stored promotion, so an
 * unchanged promotion that has not been shown is marked to show again.
 */
package com.cydelor.challenge.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.database.DBHelper;
import com.cydelor.challenge.server.model.SalesPromotion;
import com.cydelor.challenge.widget.LottieToastManager;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;

public class RemoteConfigManager {

    private static final String TAG = "f";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RemoteConfigManager instance;

    private FirebaseRemoteConfig remoteConfig;
    /**
     * Raised on each resume and lowered on each pause, so it holds the number of resumed
     * activities; zero means background.
     */
    private int foregroundCount = 0;

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * If getInstance throws NullPointerException, the method returns and remoteConfig stays unset.
     * Developer mode follows ChallengeLauncher.isChatEnabled.
     */
    private void initRemoteConfig(final Context context) {
        FirebaseApp.initializeApp(context);
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(ChallengeLauncher.isChatEnabled())
                .build();
        remoteConfig.setConfigSettings(configSettings);

        // 86400 is the cache expiration in seconds, so values fetched less than a day ago are
        // reused. On success the fetched values are activated before sc_sales_promotion is read.
        remoteConfig.fetch(86400).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    String promotion = remoteConfig.getString("sc_sales_promotion");
                    if (!TextUtils.isEmpty(promotion)) {
                        applyPromotion(context, promotion);
                    }
                    LogUtils.logDebug(TAG, "RemoteConfig fetch onComplete: promotion = " + promotion);
                } else {
                    LogUtils.logDebug(TAG, "RemoteConfig fetch onComplete: fail ");
                }
            }
        });
    }

    public void initialize(final Context context) {
        initRemoteConfig(context);
        registerLifecycle(context);
        // The horoscope load and then the database connection run on a new thread, while the
        // Remote Config fetch completes asynchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HoroscopeManager.getInstance().load(context);
                DBHelper.getInstance().connectDB(context, "challenge");
            }
        }).start();
    }

    public boolean isInBackground() {
        return foregroundCount == 0;
    }

    /**
     * JSON that fails to parse is ignored. If it differs from the stored promotion by
     * SalesPromotion.equals, or nothing is stored, it replaces it as is. If it is equal and
     * mHasShown is false, the stored copy is rewritten with mShouldShow set.
     */
    private void applyPromotion(Context context, String json) {
        SalesPromotion promotion = JsonUtils.fromJson(json, SalesPromotion.class);
        if (promotion == null) {
            return;
        }
        SalesPromotion localConfig = JsonUtils.fromJson(ChallengeConfig.getSalesPromotion(context),
                SalesPromotion.class);
        if (!promotion.equals(localConfig)) {
            ChallengeConfig.setSalesPromotion(context, json);
        } else {
            if (!localConfig.mHasShown) {
                localConfig.mShouldShow = true;
                ChallengeConfig.setSalesPromotion(context, JsonUtils.toJson(localConfig));
            }
        }
    }

    private void registerLifecycle(Context context) {
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    foregroundCount++;
                    LogUtils.logDebug("Lifecycle", "onActivityResumed: mForegroundActivities = " + foregroundCount);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    foregroundCount--;
                    LogUtils.logDebug("Lifecycle", "onActivityPaused: mForegroundActivities = " + foregroundCount);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // A pause has already lowered the count, so when the last visible activity
                    // stops the count is zero and the toast manager is reset.
                    if (isInBackground()) {
                        LottieToastManager.getInstance().reset();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }

    }
}
