// A stand-in for AppLovin MAX (the SDK is not served here): nothing loads, nothing is sent.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private final AppLovinSdkSettings settings;
    private boolean initialized;
    private String mediationProvider;

    private AppLovinSdk(AppLovinSdkSettings settings) { this.settings = settings; }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(settings);
    }
    public AppLovinSdkSettings getSettings() { return settings; }
    public void setMediationProvider(String provider) { mediationProvider = provider; }
    public String getMediationProvider() { return mediationProvider; }
    public boolean isInitialized() { return initialized; }
    /** Completes on the main thread; there is no configuration to fetch. */
    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }
    public void showMediationDebugger() {}

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
