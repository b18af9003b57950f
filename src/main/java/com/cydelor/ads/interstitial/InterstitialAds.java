/*
 * Loads an interstitial for one ad slot by trying its configured ad sources in priority order and
 * keeping the first that fills. requestAd() reads the slot configuration once. It then either runs
 * a waterfall through loadLevel, where each failure or skipped source moves on to the next index,
 * or, when a wait time is set and the first two sources are sync, starts the leading run of sync
 * sources together through loadSyncLevel. Sync results are settled through the shared loaded,
 * levelCount and timerRunning fields, and the waterfall resumes after that run if none fills.
 * Per-source events collect in eventStats and are reported by destroy().
 */
package com.cydelor.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.R;
import com.cydelor.ads.AdErrorInfo;
import com.cydelor.ads.AdManager;
import com.cydelor.ads.AdSwitchUtil;
import com.cydelor.ads.BaseAds;
import com.cydelor.ad.server.AdItem;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.ads.intent.AdFrequencyLimiter;
import com.cydelor.intent.Logger;
import com.cydelor.ads.intent.NetworkUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InterstitialAds extends BaseAds {

    /**
     * Priority-ordered source configs for the slot, fetched on the first requestAd() and reused
     * afterwards; index i matches ads[i] and the level number used throughout.
     */
    private AdItem.AdInfo[] adInfos = null;

    /**
     * Wrappers created lazily, one per config index, and kept across requests so that a level
     * reloads the same object.
     */
    private BaseInterstitialAd[] ads = null;

    /**
     * The wrapper most recently started by loadLevel or chosen by a sync selection; showAd() and
     * isAdReady() act on it.
     */
    private BaseInterstitialAd currentAd = null;

    private AdRequestCallback listener;

    private Context context;

    private int slotId;

    /**
     * Set by destroy(); most callbacks and onAdFilled check it and return without forwarding.
     */
    private boolean destroyed = false;

    /**
     * True once a source has been handed to the caller; the sync helpers check it so that only the
     * first selection counts.
     */
    private boolean loaded = false;

    // 同步加载的层数
    private int levelCount = 0;

    /**
     * How long to wait for level 0 after a lower sync level fills before choosing; taken from the
     * slot config or the backup slot config.
     */
    private int waitTime = 0;

    private boolean timerRunning = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Runnable waitRunnable = null;

    /**
     * Keyed by level; each map holds common parameters plus the latest request outcome and the
     * running click and show counts for that source.
     */
    protected Map<Integer, Map<String, String>> eventStats = new HashMap<>();

    public InterstitialAds(Context context, int slotId) {
        new Handler(Looper.getMainLooper());
        this.context = context;
        this.slotId = slotId;
    }

    @Override
    public void requestAd() {
        // A negative slot id makes the request a silent no-op, with no callback at all.
        if (slotId < 0) {
            return;
        }
        if (!NetworkUtil.isConnected(context)) {
            if (listener != null) {
                listener.onPreLoadError(AdErrorInfo.NO_NETWORK);
            }
            Logger.log("network is not connected,stop request !");
            return;
        }
        // Configuration, including the ad filter check, runs only on the first request; later
        // requests skip the filter and reuse adInfos and waitTime.
        if (adInfos == null) {
            if (AdManager.getInstance().getAdFilter() != null &&
                    !AdManager.getInstance().getAdFilter().canLoad(context, slotId)) {
                if (listener != null) {
                    listener.onPreLoadError(AdErrorInfo.LOAD_NOT_ALLOWED);
                }
                return;
            }
            adInfos = AdManager.getInstance().getAdInfos(slotId);
            // A slot with no primary sources falls back to its backup list and that list's wait
            // time; if the backup config is absent, waitTime keeps its previous value, 0 on first
            // use.
            if (adInfos == null || adInfos.length < 1) {
                adInfos = AdManager.getInstance().getBackupAdInfos(slotId);
                if (AdManager.getInstance().getBackupSlotConfig(slotId) != null) {
                    waitTime = AdManager.getInstance().getBackupSlotConfig(slotId).waitTime;
                }
            } else {
                waitTime = AdManager.getInstance().getSlotConfig(slotId).waitTime;
            }
            if (adInfos == null || adInfos.length < 1) {
                if (listener != null) {
                    listener.onError("Ad Config error.");
                }
                return;
            }
            // Sized to the config so that ads[i] pairs with adInfos[i].
            ads = new BaseInterstitialAd[adInfos.length];
        }
        // Example: configs [sync, sync, plain] with waitTime 3000 start levels 0 and 1 together,
        // levelCount becomes 2, and the waterfall resumes at level 2 if neither fills. With a
        // single config, or with a non-sync first or second source, the plain waterfall from level
        // 0 runs instead.
        if (waitTime > 0 && adInfos.length > 1 && adInfos[0].isSync() && adInfos[1].isSync()) {
            // Per-request sync state is reset and any pending timer from an earlier request is
            // cancelled before new loads start, so a stale timer cannot choose from this round.
            levelCount = 0;
            loaded = false;
            if (waitRunnable != null) {
                handler.removeCallbacks(waitRunnable);
            }
            timerRunning = false;
            int i = 0;
            // The loop stops at the first non-sync source, so only a leading run of sync sources
            // loads in parallel.
            while (i < adInfos.length && adInfos[i].isSync()) {
                levelCount++;
                loadSyncLevel(i);
                i++;
            }
        } else {
            loadLevel(0);
        }
    }

    public void setListener(AdRequestCallback listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        super.release();
    }

    private void loadLevel(final int level) {
        // Running past the last index ends the waterfall with "No fill." to the caller.
        if (level >= adInfos.length) {
            if (listener != null) {
                listener.onError("No fill.");
            }
            return;
        }
        Logger.log("%d InterstitialAds loadAd level %d", slotId, level);
        // Null configs, switched-off channels, sources over their frequency limit and sources the
        // factory cannot create are each skipped by recursing to the next level, so one call walks
        // forward until a source is actually loading.
        if (adInfos[level] == null) {
            loadLevel(level + 1);
            return;
        }
        if (AdSwitchUtil.isClosed(adInfos[level].channelId, adInfos[level].adTypeId)) {
            Logger.log("%d Interstitial index： %d, channelId :  %d switch is close", slotId, level,
                    adInfos[level].channelId);
            loadLevel(level + 1);
            return;
        }
        if (AdFrequencyLimiter.isOverLimit(context, slotId, adInfos[level])) {
            Logger.log("%d InterstitialAds level %d exceed the limit,load next level ", slotId, level);
            loadLevel(level + 1);
            return;
        }
        if (ads[level] == null) {
            Logger.log("%d InterstitialAdFactory.make: %s", slotId, adInfos[level].toString());
            ads[level] = InterstitialAdFactory.create(context, adInfos[level]);
        }
        if (ads[level] == null) {
            Logger.log("%d InterstitialAdFactory.make index : %d error : %s", slotId, level, AdErrorInfo.CREATE_AD_FAILED.toString());
            loadLevel(level + 1);
            return;
        }
        // A fresh callback is installed on each load and captures this level, so events are tagged
        // with it and a failure continues at level + 1.
        ads[level].setListener(new AdRequestCallback() {
            @Override
            public void onLoaded() {
                recordEvent(level, "request", "filled");
                if (destroyed) {
                    return;
                }
                onAdFilled(level);
            }

            @Override
            public void onError(String msg) {
                recordEvent(level, "request", "no_fill");
                if (destroyed) {
                    return;
                }
                Logger.log("%d Interstitial loadAd %d, onError %s", slotId, level, msg);
                loadLevel(level + 1);
            }

            @Override
            public void onClicked() {
                recordEvent(level, "click", "1");
                if (destroyed) {
                    return;
                }
                Logger.log("adID : %d Interstitial click index: %d", slotId, level);
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onDismiss() {
                if (destroyed) {
                    return;
                }
                Logger.log("adID : %d Interstitial dismiss index: %d", slotId, level);
                if (listener != null) {
                    listener.onDismiss();
                }
            }

            @Override
            public void onAdImpression() {
                if (destroyed) {
                    return;
                }
                Logger.log("adID : %d Interstitial impression index: %d", slotId, level);
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onShown() {
                recordEvent(level, "show", "1");
                if (destroyed) {
                    return;
                }
                Logger.log("adID : %d Interstitial shown index: %d", slotId, level);
                if (listener != null) {
                    listener.onShown();
                }
                if (AdManager.getInstance().getAdFilter() != null) {
                    AdManager.getInstance().getAdFilter().onShown(context, slotId);
                }
                // Usage is recorded against this level's config, which later isOverLimit checks
                // use to skip the source.
                AdFrequencyLimiter.recordShown(context, slotId, adInfos[level]);
            }

            @Override
            public void onPreLoadError(AdErrorInfo error) {
                Logger.log("%d Interstitial PreLoadError index: %d", slotId, level);
                if (listener != null) {
                    listener.onPreLoadError(error);
                }
            }
        });
        // currentAd points at the loading wrapper before any result arrives; isAdReady() stays
        // false until it reports loaded.
        currentAd = ads[level];
        ads[level].load();
    }

    private void recordEvent(int level, String key, String value) {
        // The first event for a level creates that level's map with fixed common parameters.
        if (eventStats.get(level) == null) {
            Map<String, String> commonParams = new HashMap<>();
            commonParams.put("apiVersion", "v1_5");
            commonParams.put("country", Locale.getDefault().getCountry());
            commonParams.put("slotId", slotId + "");
            eventStats.put(level, commonParams);
        }
        // For click and show the passed value is ignored and a running count is kept, so three
        // show events leave "show" at "3". Other keys, such as "request", keep the latest value
        // written.
        if ("click".equals(key)) {
            if (eventStats.get(level).containsKey("click")) {
                int val = Integer.parseInt(eventStats.get(level).get("click")) + 1;
                value = val + "";
            } else {
                value = 1 + "";
            }
        } else if ("show".equals(key)) {
            if (eventStats.get(level).containsKey("show")) {
                int val = Integer.parseInt(eventStats.get(level).get("show")) + 1;
                value = val + "";
            } else {
                value = 1 + "";
            }
        }
        eventStats.get(level).put(key, value);
    }

    public void destroy() {
        Logger.log("adID : %d Interstitial destroy ", slotId);
        // Each created wrapper's stats are reported under its own adId before the factory releases
        // it; a level with no stats skips reporting but is still passed to release.
        if (ads != null) {
            for (int i = 0; i < ads.length; i++) {
                BaseInterstitialAd ad = ads[i];
                if (ad != null && eventStats.get(i) != null && context != null) {
                    AdManager.reportStats(context, ad.adId, eventStats.get(i));
                }
                InterstitialAdFactory.release(ad);
            }
        }
        if (waitRunnable != null) {
            handler.removeCallbacks(waitRunnable);
        }
        // adInfos and ads are not cleared; from here on the destroyed checks keep callbacks from
        // reaching the caller.
        destroyed = true;
    }

    public BaseInterstitialAd getCurrentAd() {
        return currentAd;
    }

    /**
     * Unlike loadLevel, a missing, closed, over-limit or uncreatable level here just returns
     * without advancing. Its ads slot stays null, which checkSyncLoadOver treats as finished.
     */
    private void loadSyncLevel(final int level) {
        if (level >= adInfos.length) {
            if (listener != null) {
                listener.onError("No fill.");
            }
            return;
        }
        Logger.log("%d InterstitialAds loadAd level %d ,sync load", slotId, level);
        if (adInfos[level] == null) {
            return;
        }
        if (AdSwitchUtil.isClosed(adInfos[level].channelId, adInfos[level].adTypeId)) {
            Logger.log("%d Interstitial index： %d, channelId :  %d switch is close", slotId, level,
                    adInfos[level].channelId);
            return;
        }
        if (AdFrequencyLimiter.isOverLimit(context, slotId, adInfos[level])) {
            Logger.log("%d InterstitialAds level %d exceed the limit,load next level ", slotId, level);
            return;
        }
        if (ads[level] == null) {
            Logger.log("%d InterstitialAdFactory.make: %s", slotId, adInfos[level].toString());
            ads[level] = InterstitialAdFactory.create(context, adInfos[level]);
        }
        if (ads[level] == null) {
            Logger.log("%d InterstitialAdFactory.make index : %d error : %s", slotId, level, AdErrorInfo.CREATE_AD_FAILED.toString());
            return;
        }
        ads[level].setListener(new AdRequestCallback() {
            @Override
            public void onLoaded() {
                recordEvent(level, "request", "filled");
                Logger.log("%d Interstitial index : %d, sync load success", slotId, level);
                // A lower level that fills while level 0 is still pending starts the wait timer
                // instead of being used; if level 0 itself filled, already failed, or was never
                // created, this level is used at once.
                if (level != 0 && ads[0] != null && !ads[0].syncDone) {
                    // other level ad loaded ,but level 0 ad not ready
                    startWaitTimer();
                } else {
                    useLoadedAd(level);
                }
            }

            @Override
            public void onError(String msg) {
                recordEvent(level, "request", "no_fill");
                Logger.log("%d Interstitial loadAd %d, onError %s", slotId, level, msg);
                if (destroyed) {
                    return;
                }
                // Marking the failure lets checkSyncLoadOver count this level as finished.
                ads[level].syncDone = true;
                // If level 0 fails while the timer runs, another level has already filled, so the
                // choice is made now rather than at timeout.
                if (level == 0 && timerRunning) {
                    selectReadySyncAd();
                } else {
                    checkSyncLoadOver();
                }
            }

            @Override
            public void onClicked() {
                recordEvent(level, "click", "1");
                if (destroyed) {
                    return;
                }
                Logger.log("%d Interstitial click index: %d", slotId, level);
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onDismiss() {
                if (destroyed) {
                    return;
                }
                Logger.log("%d Interstitial dismiss index: %d", slotId, level);
                if (listener != null) {
                    listener.onDismiss();
                }
            }

            @Override
            public void onAdImpression() {
                if (destroyed) {
                    return;
                }
                Logger.log("%d Interstitial impression index: %d", slotId, level);
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onShown() {
                recordEvent(level, "show", "1");
                if (destroyed) {
                    return;
                }
                Logger.log("%d Interstitial shown index: %d", slotId, level);
                if (listener != null) {
                    listener.onShown();
                }
                if (AdManager.getInstance().getAdFilter() != null) {
                    AdManager.getInstance().getAdFilter().onShown(context, slotId);
                }
                AdFrequencyLimiter.recordShown(context, slotId, adInfos[level]);
            }

            @Override
            public void onPreLoadError(AdErrorInfo error) {
                Logger.log("%d Interstitial PreLoadError index: %d", slotId, level);
                if (listener != null) {
                    listener.onPreLoadError(error);
                }
            }
        });
        // Reset so that a wrapper reused from an earlier request counts as pending again.
        ads[level].syncDone = false;
        ads[level].load();
        // Written after load() starts; the filled or no_fill callback later replaces it, so a
        // level that never answers keeps "no_response" in its report.
        recordEvent(level, "request", "no_response");
    }

    private void onAdFilled(int level) {
        recordEvent(level, "request", "filled");
        if (destroyed) {
            return;
        }
        Logger.log("adID : %d Interstitial index : %d ,loaded done !!! ", slotId, level);
        BaseInterstitialAd ad = ads[level];
        // Reset only when a new sync request starts; until then every later sync selection is a no-op.
        loaded = true;
        currentAd = ad;
        // The caller's onLoaded is the single success signal for both the waterfall and the sync
        // path.
        if (listener != null) {
            listener.onLoaded();
        }
    }

    public boolean isAdReady() {
        return currentAd == null ? false : currentAd.isLoaded();
    }

    public void showAd() {
        // When nothing is ready the user sees a network-error toast, and the caller receives no
        // callback.
        if (currentAd != null && isAdReady()) {
            currentAd.show();
        } else {
            ToastUtils.showShortToastResource(context, R.string.common_network_error);
        }
    }

    private void useLoadedAd(int index) {
        // Only the first sync selection is delivered; any later fill or timer check returns here.
        if (loaded) {
            return;
        }
        currentAd = ads[index];
        onAdFilled(index);
    }


    private void checkSyncLoadOver() {
        if (loaded) {
            return;
        }
        // Returns while any created sync-level wrapper is still pending. Once all have failed, the
        // waterfall takes over at the first index past the sync run, e.g. levelCount 2 resumes at
        // level 2.
        for (int i = 0; i < levelCount; i++) {
            if (ads[i] != null && !ads[i].syncDone) {
                return;
            }
        }
        Logger.log("%d Interstitial ads sync load over, load next level ", slotId);
        loadLevel(levelCount);
    }

    /**
     * At most one timer per sync request; a new sync request clears timerRunning and cancels the
     * pending timer. waitTime is in milliseconds, as postDelayed expects.
     */
    private void startWaitTimer() {
        if (!loaded && !timerRunning) {
            timerRunning = true;
            Logger.log("%d Interstitial  start timer ,wait %d", slotId, waitTime);
            handler.postDelayed(waitRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.log("timer is done");
                    // At timeout the highest-priority loaded level wins even if level 0 is still
                    // pending; if none reports loaded, the waterfall continues past the sync run.
                    selectReadySyncAd();
                    if (!loaded) {
                        loadLevel(levelCount);
                    }
                }
            }, waitTime);
        }
    }

    private void selectReadySyncAd() {
        if (loaded) {
            return;
        }
        Logger.log("%d  interstitial check all sync load", slotId);
        // Scanning from index 0 selects the highest-priority wrapper that reports loaded; if none
        // does, state is left unchanged for the caller to handle.
        for (int i = 0; i < levelCount; i++) {
            if (ads[i] != null && ads[i].isLoaded()) {
                useLoadedAd(i);
                return;
            }
        }
    }
}
