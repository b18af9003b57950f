/*
 * Sets up Firebase Remote Config and starts the app's event tracker once the first fetch settles.
 * init sets a one-day minimum fetch interval, loads defaults from an XML resource and starts
 * fetchAndActivate. The success and failure callbacks both run setupTracker, so tracking is
 * initialised whichever way the fetch ends. getString reads values later and falls back to the
 * caller's default when Remote Config is unavailable or has no non-empty value.
 */
package com.cydelor.justshot.manager;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.cydelor.AppConfig;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.justshot.MainApplication;
import com.cydelor.moblie.universal_track.UniversalTracker;
import com.cydelor.moblie.universal_track.bean.EventData;
import com.cydelor.onevent.UniversalTrackerConfig;
import com.cydelor.util.DeferredDeepLinkTool;

import sweetsnap.lite.snapchat.R;

public class RemoteConfigManager {
    private static final String TAG = "RemoteConfigManager";

    private RemoteConfigManager() {
    }

    /**
     * The JVM initialises the holder class only on first access, so the singleton is created on
     * the first getInstance call.
     */
    private static class InstanceHolder {
        private static RemoteConfigManager INSTANCE = new RemoteConfigManager();
    }

    public static RemoteConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Stays null if init was never called or threw before assigning it; getString checks for that.
     */
    private FirebaseRemoteConfig remoteConfig;

    public void init() {
        // Only NullPointerException and IllegalStateException are swallowed; if one occurs before
        // fetchRemoteConfig runs, no fetch is started from here.
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();

            // 86400 seconds is one day, so fetched values are reused for at least a day between
            // network fetches.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(86400L)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);

            // These defaults apply until fetched values are activated.
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            fetchRemoteConfig();
        } catch (NullPointerException | IllegalStateException ignored) {
        }
    }

    public String getString(String key, String defaultValue) {
        // Both a null instance and an empty value fall back to defaultValue; any non-empty fetched
        // or default-XML value is returned instead.
        String value = remoteConfig != null ? remoteConfig.getString(key) : defaultValue;
        String result = TextUtils.isEmpty(value) ? defaultValue : value;

        Log.d(TAG, key + ":" + result);
        return result;
    }

    private void fetchRemoteConfig() {
        LogUtil.logDebug(TAG, "fetchAndActivate start");

        // Three listeners are chained: the completion listener only logs, while the failure and
        // success listeners both start the tracker.
        remoteConfig.fetchAndActivate().addOnCompleteListener(
                task -> onFetchComplete(task)
        ).addOnFailureListener(
                exception -> onFetchFailure(exception)
        ).addOnSuccessListener(
                result -> onFetchSuccess(result)
        );
    }

    private static void onFetchComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            LogUtil.logDebug(TAG, "fetch success");
        } else {
            LogUtil.logDebug(TAG, "fetch Failed");
        }
    }

    private void onFetchFailure(Exception exception) {
        LogUtil.logDebug(TAG, "fetch addOnFailureListener");
        setupTracker(MainApplication.getInstance(), false);
    }

    private void onFetchSuccess(Object result) {
        LogUtil.logDebug(TAG, "fetch addOnSuccessListener");
        setupTracker(MainApplication.getInstance(), false);
    }

    /**
     * isGoogle is unboxed by the check at the end, so it must not be null; both callers pass
     * false, which also sends user properties.
     */
    private void setupTracker(Application app, Boolean isGoogle) {
        UniversalTracker.Companion.getInstance().initialize(
                UniversalTrackerConfig.INSTANCE.getUniversalTrackerConfig(app, isGoogle)
        );
        UniversalTracker.Companion.getInstance().setGlobalEventTrackListener(
                (event, eventData) -> onEventTracked(event, eventData)
        );

        // Deferred app-link data is fetched only if the Facebook SDK is already initialised at
        // this moment.
        if (FacebookSdk.isInitialized()) {
            DeferredDeepLinkTool.Fetcher.fetchDeferredAppLinkData(AppConfig.getInstance().appContext);
        }

        if (!isGoogle) {
            UniversalTrackerConfig.INSTANCE.sendUserProperties(app);
        }
    }

    private static void onEventTracked(String s, EventData eventData) {
        LogUtil.logVerbose("UniversalTracker", "UTGlobalEventTrackListener onEventTracked : " + eventData);
    }
}
