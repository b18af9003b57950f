/*
 * Creates native ad adapters by channel id and caches each one under its AdItem.AdInfo for
 * info.cache seconds. Callers get an ad from create and hand it back through release. A background
 * thread started by the static initializer wakes every second and evicts expired entries,
 * destroying only the ads that were handed back. The map is read and changed only inside the
 * static synchronized methods or helpers they call, so the sweeper and callers share one lock.
 */
package com.cydelor.ad.nativead;

import android.content.Context;

import com.cydelor.ad.server.AdItem;
import com.cydelor.intent.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ad factory.
 */
public class NativeAdFactory {

    /**
     * Keyed by AdInfo, so a later create with an equal AdInfo gets the cached instance instead of
     * a new ad.
     */
    private static HashMap<AdItem.AdInfo, CacheEntry> cache = new HashMap<>();

    static {
        // The loop never ends; an interrupt is only printed and the sweep goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    NativeAdFactory.clearExpired();
                }
            }
        }).start();
    }

    private static synchronized void clearExpired() {
        // Keys are collected first so that entries can be removed without changing the map while
        // it is iterated.
        ArrayList<AdItem.AdInfo> expiredKeys = findExpiredKeys();
        for (AdItem.AdInfo key: expiredKeys) {
            // An ad still held by a caller is only dropped from the map; when that caller later
            // calls release, no entry is found and the ad is destroyed at once.
            CacheEntry entry = cache.get(key);
            // only destroy ads that external code has already given back
            if (entry.inUse)
                entry.ad.release();
            cache.remove(key);
        }
    }

    private static ArrayList<AdItem.AdInfo> findExpiredKeys() {
        ArrayList<AdItem.AdInfo> expiredKeys = new ArrayList<>();
        for (HashMap.Entry<AdItem.AdInfo, CacheEntry> entry: cache.entrySet()) {
            if (entry.getValue().expireTime < System.currentTimeMillis())
                expiredKeys.add(entry.getKey());
        }
        return expiredKeys;
    }

    /**
     * A cache hit returns the same instance again, even one already handed back through release;
     * it then counts as not handed back, so the sweeper keeps it until the next release.
     */
    public static synchronized NativeAdBase2 create(Context context, AdItem.AdInfo info) {
        if (cache.containsKey(info)) {
            Logger.debug("NativeAdFactory.make: cache hit");
            CacheEntry hit = cache.get(info);
            hit.inUse = false;
            return hit.ad;
        }

        NativeAdBase2 ad;
        // channelId 0 means the slot is switched off; null results are never cached, so each such
        // create repeats the check.
        if (info.channelId == 0) {
            Logger.debug("native ad :%s is off ", info.advertiseKey);
            return null;
        } else if (info.channelId == 1) {
            ad = new FacebookNativeAd(context, info.advertiseKey);
        } else if (info.channelId == 3) {
            ad = new GoogleNativeAd(context, info.advertiseKey);
        } else if (info.channelId == 13) {
            ad = new WebNativeAd(context, info);
        } else if (info.channelId == 14) {
            ad = new LanrovoNativeAd(context, info);
        } else {
            Logger.error("Unknown native ad channelId: %d", info.channelId);
            Logger.assertTrue(false);
            return null;
        }
        CacheEntry entry = new CacheEntry();
        entry.ad = ad;
        // info.cache is in seconds; for example, with cache 30 the entry expires 30000 ms after
        // creation.
        entry.expireTime = System.currentTimeMillis() + info.cache * 1000;
        entry.inUse = false;
        cache.put(info, entry);

        return ad;
    }

    private static CacheEntry findCacheEntry(NativeAdBase2 ad) {
        CacheEntry entry = null;
        for (HashMap.Entry<AdItem.AdInfo, CacheEntry> pair: cache.entrySet()) {
            // Matches the value's ad by equals, and the first match wins.
            if (ad.equals(pair.getValue().ad)) {
                entry = pair.getValue();
                break;
            }
        }
        return entry;
    }

    public static synchronized void release(NativeAdBase2 ad) {
        if (ad == null)
            return;

        CacheEntry entry = findCacheEntry(ad);
        // An ad with no entry, whether it was never cached or is already evicted, is destroyed at
        // once; a cached one is only marked as handed back and stays reusable until it expires.
        if (entry == null)
            ad.release();
        else
            entry.inUse = true;
    }

    private static class CacheEntry {
        NativeAdBase2 ad;
        long expireTime;
        /**
         * Set to true by release and to false by create, so the sweeper destroys only ads that are
         * not out with a caller.
         */
        boolean inUse;
    }
}
