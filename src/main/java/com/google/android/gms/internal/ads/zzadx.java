/*
 * Applies a key/value map to the shared ad preferences, and only the "auto_collect_location" key
 * has any effect.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.util.AdSharedPreferenceManager;

import java.util.Map;

public final class zzadx implements zzado {
    private final AdSharedPreferenceManager zzdkb;

    public zzadx(AdSharedPreferenceManager spm) {
        this.zzdkb = spm;
    }

    @Override
    public final void zzj(Map<String, String> map) {
        String str = map.get("key");
        String str2 = map.get("value");
        if ("auto_collect_location".equals(str)) {
            // parseBoolean yields true only for "true" in any letter case, so a missing or other
            // value turns the setting off.
            this.zzdkb.setAutoCollectLocation(Boolean.parseBoolean(str2));
        }
    }
}
