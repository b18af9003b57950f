package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseLongArray;

/**
 * The display-ad configuration: for each placement, the least time between two of its ads.
 * There is no configuration until one is set; callers then skip the time check.
 */
public class AdConfigManager {

    private static volatile AdConfigManager instance;

    private AdConfig adConfig;

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig config) {
        adConfig = config;
    }

    public static class AdConfig {
        static final String PREFS = "display_ad_config";

        private final SparseLongArray intervals = new SparseLongArray();

        /** The placement shows at most once per intervalMillis. */
        public AdConfig setInterval(int placement, long intervalMillis) {
            intervals.put(placement, intervalMillis);
            return this;
        }

        /** True when the placement's interval has passed since it was last shown. */
        public boolean isTimeSatisfied(Context context, int placement) {
            long interval = intervals.get(placement, 0L);
            if (interval <= 0) {
                return true;
            }
            long last = prefs(context).getLong(key(placement), 0L);
            return System.currentTimeMillis() - last >= interval;
        }

        public void recordShown(Context context, int placement) {
            prefs(context).edit().putLong(key(placement), System.currentTimeMillis()).apply();
        }

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        private static String key(int placement) {
            return "last_shown_" + placement;
        }
    }
}
