package com.cydelor.ads;

import android.content.Context;
import android.util.SparseArray;

import com.cydelor.ad.server.AdItem;
import com.cydelor.intent.Logger;

import java.util.Map;

/**
 * The interstitial slots' configuration: the slot configs from the ad server, the built-in backup
 * configs used when the server gave none, and an optional filter that may hold a slot back.
 */
public class AdManager {

    /** Decides whether a slot may load, and hears when it showed an ad. */
    public interface AdFilter {
        boolean canLoad(Context context, int slotId);

        void onShown(Context context, int slotId);
    }

    private static volatile AdManager instance;

    private final SparseArray<AdItem> slotConfigs = new SparseArray<>();
    private final SparseArray<AdItem> backupSlotConfigs = new SparseArray<>();
    private AdFilter adFilter;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public synchronized void setSlotConfig(AdItem item) {
        slotConfigs.put(item.slotId, item);
    }

    public synchronized void setBackupSlotConfig(AdItem item) {
        backupSlotConfigs.put(item.slotId, item);
    }

    public synchronized AdItem getSlotConfig(int slotId) {
        return slotConfigs.get(slotId);
    }

    public synchronized AdItem getBackupSlotConfig(int slotId) {
        return backupSlotConfigs.get(slotId);
    }

    public synchronized AdItem.AdInfo[] getAdInfos(int slotId) {
        AdItem item = slotConfigs.get(slotId);
        return item == null ? null : item.adInfos;
    }

    public synchronized AdItem.AdInfo[] getBackupAdInfos(int slotId) {
        AdItem item = backupSlotConfigs.get(slotId);
        return item == null ? null : item.adInfos;
    }

    public AdFilter getAdFilter() {
        return adFilter;
    }

    public void setAdFilter(AdFilter filter) {
        adFilter = filter;
    }

    /** Logs a source's request, show and click counts when its slot is done with. */
    public static void reportStats(Context context, String adId, Map<String, String> stats) {
        Logger.log("ad stats %s: %s", adId, stats);
    }
}
