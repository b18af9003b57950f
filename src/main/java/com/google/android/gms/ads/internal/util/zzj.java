/*
 * Implements AdSharedPreferenceManager by passing each call unchanged to one of two delegates
 * fixed at construction, with no state or logic of its own. The first constructor argument serves
 * app settings, never-pool URLs, content URL and vertical hashes and opt-outs, native advanced
 * settings, the HTTPS flag, the app version code and the content fetch task. The second serves the
 * last background time, the first ad request time, the in-session request count and the
 * auto-collect-location flag. Each getter reads from the delegate its setter writes to, so values
 * round-trip through one store, and results and exceptions pass straight through.
 */
package com.google.android.gms.ads.internal.util;

import com.google.android.gms.ads.internal.appcontent.ContentFetchTask;
import com.google.android.gms.ads.internal.state.AppSettings;
import com.google.android.gms.internal.ads.zzzc;

import org.json.JSONObject;

/**
 * A simple delegation class that routes calls to one of two AdSharedPreferenceManager
 * implementations.
 */
@zzzc
public final class zzj implements AdSharedPreferenceManager {
    /**
     * Receives every call not routed to zzdle; it is set only by the constructor.
     */
    private AdSharedPreferenceManager zzdld;
    /**
     * Receives only the background-time, first-request-time, session-count and
     * auto-collect-location calls.
     */
    private AdSharedPreferenceManager zzdle;

    /**
     * Both references are stored as given; a null delegate surfaces as a NullPointerException only
     * when a method routed to it is first called.
     */
    public zzj(
            AdSharedPreferenceManager settingsPreferences,
            AdSharedPreferenceManager sessionPreferences) {
        this.zzdld = settingsPreferences;
        this.zzdle = sessionPreferences;
    }

    @Override
    public final void addNeverPool(String neverPoolUrl) {
        zzdld.addNeverPool(neverPoolUrl);
    }

    @Override
    public final void addOnAppSettingsChangedRunnable(Runnable r) {
        zzdld.addOnAppSettingsChangedRunnable(r);
    }

    /**
     * Reads from the same delegate that setAppLastBackgroundTimeMs writes to, so the two stay
     * consistent.
     */
    @Override
    public final long getAppLastBackgroundTimeMs() {
        return zzdle.getAppLastBackgroundTimeMs();
    }

    @Override
    public final AppSettings getAppSettings() {
        return zzdld.getAppSettings();
    }

    @Override
    public final int getAppVersionCode() {
        return zzdld.getAppVersionCode();
    }

    @Override
    public final boolean getAutoCollectLocation() {
        return zzdle.getAutoCollectLocation();
    }

    @Override
    public final String getContentUrlHashes() {
        return zzdld.getContentUrlHashes();
    }

    @Override
    public final boolean getContentUrlOptedOut() {
        return zzdld.getContentUrlOptedOut();
    }

    @Override
    public final String getContentVerticalHashes() {
        return zzdld.getContentVerticalHashes();
    }

    @Override
    public final boolean getContentVerticalOptedOut() {
        return zzdld.getContentVerticalOptedOut();
    }

    @Override
    public final long getFirstAdRequestTimeMs() {
        return zzdle.getFirstAdRequestTimeMs();
    }

    @Override
    public final JSONObject getNativeAdvancedSettings() {
        return zzdld.getNativeAdvancedSettings();
    }

    @Override
    public final int getRequestInSessionCount() {
        return zzdle.getRequestInSessionCount();
    }

    @Override
    public final boolean getUseHTTPS() {
        return zzdld.getUseHTTPS();
    }

    /**
     * Shares one delegate with addNeverPool and removeNeverPool, so membership reflects the calls
     * made through this class.
     */
    @Override
    public final boolean isNeverPool(String neverPoolUrl) {
        return zzdld.isNeverPool(neverPoolUrl);
    }

    @Override
    public final void removeNativeAdvancedSettings() {
        zzdld.removeNativeAdvancedSettings();
    }

    @Override
    public final void removeNeverPool(String neverPoolUrl) {
        zzdld.removeNeverPool(neverPoolUrl);
    }

    /**
     * Whatever task the delegate returns, null included, is returned as is.
     */
    @Override
    public final ContentFetchTask runContentFetchTaskIfEnabled() {
        return zzdld.runContentFetchTaskIfEnabled();
    }

    @Override
    public final void setAppLastBackgroundTimeMs(long time) {
        zzdle.setAppLastBackgroundTimeMs(time);
    }

    /**
     * getAppSettings and the settings-changed runnables go to the same delegate, so any reaction
     * to this JSON happens there.
     */
    @Override
    public final void setAppSettingsJson(String appSettingsJson) {
        zzdld.setAppSettingsJson(appSettingsJson);
    }

    @Override
    public final void setAppVersionCode(int appVersionCode) {
        zzdld.setAppVersionCode(appVersionCode);
    }

    @Override
    public final void setAutoCollectLocation(boolean autoCollectLocation) {
        zzdle.setAutoCollectLocation(autoCollectLocation);
    }

    @Override
    public final void setContentUrlHashes(String contentUrlHashes) {
        zzdld.setContentUrlHashes(contentUrlHashes);
    }

    @Override
    public final void setContentUrlOptedOut(boolean contentUrlOptedOut) {
        zzdld.setContentUrlOptedOut(contentUrlOptedOut);
    }

    @Override
    public final void setContentVerticalHashes(String contentVerticalHashes) {
        zzdld.setContentVerticalHashes(contentVerticalHashes);
    }

    @Override
    public final void setContentVerticalOptedOut(boolean contentVerticalOptedOut) {
        zzdld.setContentVerticalOptedOut(contentVerticalOptedOut);
    }

    @Override
    public final void setFirstAdRequestTimeMs(long time) {
        zzdle.setFirstAdRequestTimeMs(time);
    }

    @Override
    public final void setNativeAdvancedSettings(String keyName, String name, boolean value) {
        zzdld.setNativeAdvancedSettings(keyName, name, value);
    }

    /**
     * Only stores the count given; any incrementing is up to the caller.
     */
    @Override
    public final void setRequestInSessionCount(int count) {
        zzdle.setRequestInSessionCount(count);
    }

    @Override
    public final void setUseHTTPS(boolean useHttps) {
        zzdld.setUseHTTPS(useHttps);
    }
}
