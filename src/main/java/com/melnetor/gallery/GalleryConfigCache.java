/*
 * Maps long keys to configs, handing out keys 1, 2, 3 and so on under the class lock. An entry
 * stays until release is called with its key.
 */
package com.melnetor.gallery;

import java.util.HashMap;
import java.util.Map;

/** Configs of open gallery screens by the "uniquekey" of their intent. */
public final class GalleryConfigCache {
    private static final Map<Long, GalleryConfig> configs = new HashMap<>();
    private static long nextKey = 1;

    private GalleryConfigCache() {
    }

    public static synchronized long put(GalleryConfig config) {
        // Each put takes a new key even for a config already stored, so one config can sit under
        // several keys.
        long key = nextKey++;
        configs.put(key, config);
        return key;
    }

    public static synchronized GalleryConfig getConfig(long key) {
        return configs.get(key);
    }

    public static synchronized void release(long key) {
        configs.remove(key);
    }
}
