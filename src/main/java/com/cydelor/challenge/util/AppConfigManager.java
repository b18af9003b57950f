package com.cydelor.challenge.util;

import android.content.Context;

/** The remote configuration under the name ChallengeSdk uses; the work is RemoteConfigManager's. */
public final class AppConfigManager {
    private static final AppConfigManager INSTANCE = new AppConfigManager();

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        RemoteConfigManager.getInstance().initialize(context);
    }
}
