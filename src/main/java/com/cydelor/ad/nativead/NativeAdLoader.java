/*
 * Loads one native ad for a slot as a waterfall of configured levels. doLoad fetches the level
 * configs once (cached first, defaults second). It then either walks the levels one at a time
 * through loadLevel, or, when waitTime is positive and the first two levels are sync, starts every
 * leading sync level at once through loadLevelSync. In the sync case the loadFinished flags and a
 * single timer decide which level wins, with serial loading resuming at levelCount if none
 * succeeds. The first delivered ad sets finished, is rendered if renderAd already supplied a
 * renderer, and is passed to adListener. Per-level request, show and click data collect in
 * levelParams and are reported on destroy.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.server.AdItem;
import com.cydelor.adcore.AdErrorInfo;
import com.cydelor.adcore.AdEventListener2;
import com.cydelor.adcore.AdLoaderBase;
import com.cydelor.adcore.AdManager;
import com.cydelor.adcore.AdSwitch;
import com.cydelor.adcore.AdViewCallback;
import com.cydelor.adcore.util.AdLimitChecker;
import com.cydelor.intent.Logger;
import com.cydelor.adcore.util.NetworkUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NativeAdLoader extends AdLoaderBase {

    private Context context = null;
    private int slotId = -1;
    private AdEventListener2 adListener = null;
    /**
     * Fetched only while null, so every later doLoad reuses the same configs and ads array.
     */
    private AdItem.AdInfo[] adInfos = null;
    /**
     * Indexed like adInfos. Each level's ad is created lazily and kept across loads, so an ad that
     * is already loaded can be delivered from cache.
     */
    private NativeAdBase2[] ads = null;
    private NativeAdBase2 loadedAd = null;
    private NativeAdRenderer renderer = null;
    /**
     * Set once an ad is delivered. onLevelLoaded and the timer check it so that only the first
     * success is handed out.
     */
    private boolean finished = false;
    /**
     * Number of leading sync levels started in this load; the serial fallback begins at this
     * index.
     */
    private int levelCount = 0;
    /**
     * Delay in milliseconds that the timer gives level 0 after a lower level has loaded.
     */
    private int waitTime = 0;
    /**
     * Ensures at most one timer is started per load.
     */
    private boolean timerStarted = false;

    /**
     * Maps each level index to the string parameters reported for that level's ad on destroy.
     */
    protected Map<Integer, Map<String, String>> levelParams = new HashMap<Integer, Map<String, String>>();


    public NativeAdLoader(Context context, int slotId) {
        this.context = context;
        this.slotId = slotId;
    }


    /**
     * Called when a sync level fails. The serial chain starts only after every sync level has
     * failed or was skipped, because loadFinished is set only then; an empty slot counts as done.
     */
    private void onSyncLoadComplete() {
        // A slot with no ad counts as done, while a level that loaded keeps loadFinished false and
        // so blocks this check. For example, with sync levels 0 and 1: if 1 fails first, level 0
        // is still pending and nothing happens; when 0 then fails, both are done and loadLevel(2)
        // runs.
        boolean overed = true;
        for (int i = 0; i < levelCount; i++) {
            if (ads[i] != null && ads[i].loadFinished == false) {
                overed = false;
                break;
            }
        }

        if (overed) {
            Logger.log("%d Interstitial ads sync load over, load next level ", slotId);
            loadLevel(levelCount);
        }
    }

    /**
     * Scans from level 0 up, so the highest-priority sync level that has loaded wins. If none is
     * loaded, it does nothing.
     */
    private void useCachedSyncAd() {
        Logger.log("%d  native check all sync load", slotId);
        int firstLoadedIndex = -1;
        for (int i = 0; i < levelCount; i++) {
            if (ads[i] != null && ads[i].isLoaded()) {
                firstLoadedIndex = i;
                break;
            }
        }
        if (firstLoadedIndex >= 0) {
            onLevelLoaded(firstLoadedIndex);
        }
    }

    /**
     * Started when a lower sync level loads while level 0 is still pending, giving level 0 up to
     * waitTime to finish first.
     */
    private void startTimer() {
        if (finished || timerStarted) {
            return;
        }
        timerStarted = true;
        Logger.log("%d native ad start timer ,wait %d", slotId, waitTime);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log("timer is done");
                if (finished) {
                    return;
                }
                // Example: level 1 has loaded and level 0 is still pending when the timer fires.
                // Level 0 is not loaded, so level 1 is delivered.
                useCachedSyncAd();
                // nothing loaded yet: continue with the next level
                if (!finished) {
                    // Runs only when no sync level is loaded; it continues serially from the first
                    // non-sync level.
                    loadLevel(levelCount);
                }
            }
        }, waitTime);
    }

    /**
     * Delivers without checking finished; the serial path calls it directly, and the sync path
     * calls it through onLevelLoaded.
     */
    private void onAdLoaded(int index) {
        Logger.log("%d NativeAd loadAd index : %d ,loaded done !!! .", slotId, index);
        loadedAd = ads[index];
        finished = true;
        if (renderer != null) {
            renderer.render(loadedAd);
        }
        if (adListener != null) {
            adListener.onLoaded(loadedAd);
        }
    }

    @Override
    protected void doLoad() {
        // This check runs before the state reset below, so an ad delivered by an earlier load
        // stays in loadedAd.
        if (!NetworkUtil.isConnected(context)) {
            if (adListener != null) {
                adListener.onPreloadError(AdErrorInfo.NETWORK_UNAVAILABLE);
            }
            Logger.log("network is not connected,stop request !");
            return;
        }
        Logger.log("%d NativeAd loadAd start", slotId);
        // Resets the per-load state. The ads array and the cached configs are kept.
        loadedAd = null;
        renderer = null;
        finished = false;
        levelCount = 0;
        timerStarted = false;

        if (this.adInfos == null) {
            // The show-period limit is checked only while no configs have been fetched yet, which
            // in practice means on the first load.
            if (AdManager.getInstance().getShowPeriodController() != null) {
                if (!AdManager.getInstance().getShowPeriodController().canShow(this.context, this.slotId)) {
                    if (adListener != null) {
                        adListener.onPreloadError(AdErrorInfo.SHOW_PERIOD_LIMIT);
                    }
                    Logger.log("on load show period error");
                    return;
                }
            }

            this.adInfos = AdManager.getInstance().getCachedAdInfos(this.slotId);//先获取缓存推荐配置
            if (this.adInfos != null && this.adInfos.length >= 1) {
                this.waitTime = AdManager.getInstance().getCachedAdItem(this.slotId).waitTime;
            } else {
                // If there is no default item, waitTime keeps its previous value; it starts at 0,
                // which turns the sync flow off.
                this.adInfos = AdManager.getInstance().getDefaultAdInfos(this.slotId);//获取默认配置
                if (AdManager.getInstance().getDefaultAdItem(this.slotId) != null) {
                    this.waitTime = AdManager.getInstance().getDefaultAdItem(this.slotId).waitTime;
                }
            }

            if (this.adInfos == null || this.adInfos.length < 1) {
                if (adListener != null) {
                    adListener.onError(AdErrorInfo.NO_CONFIG);
                }
                return;
            }
            //广告个数初始化，会用使用
            ads = new NativeAdBase2[this.adInfos.length];
        }
        //是否要等待，做成同步加载列表流程
        boolean waitingSync = this.waitTime > 0 && this.adInfos.length > 1 &&
                this.adInfos[0].isSync() && this.adInfos[1].isSync();//取前两个判断是否是同步
        // Example: levels sync, sync, serial with waitTime 3000 give levelCount 2. Levels 0 and 1
        // are requested together, and level 2 is used only by the fallback. If level 0 is sync but
        // level 1 is not, the serial path starts at 0.
        if (waitingSync) {
            int index = 0;
            while (index < this.adInfos.length && this.adInfos[index].isSync()) {
                levelCount++;
                loadLevelSync(index);
                index++;
            }
        } else {
            loadLevel(0);
        }
    }

    /**
     * Must be set before loading; events raised while it is null are dropped by the null checks.
     */
    public void setAdListener(AdEventListener2 adListener) {
        this.adListener = adListener;
    }

    /**
     * Late successes from other sync levels are dropped once an ad has been delivered.
     */
    private void onLevelLoaded(int index) {
        if (finished) {
            return;
        }
        onAdLoaded(index);
    }

    /**
     * The renderer is kept, so an ad that loads after this call is rendered from onAdLoaded. The
     * show period is saved only when an ad is already loaded at the time of this call.
     */
    public void renderAd(NativeViewHolder viewHolder) {
        Logger.log("%d NativeAd renderAd", slotId);
        this.renderer = new NativeAdRenderer(viewHolder);
        if (loadedAd != null) {
            // View.getWidth is 0 if the root view has not been laid out yet.
            loadedAd.setLevel(viewHolder.rootView.getWidth());
            renderer.render(loadedAd);
            if (AdManager.getInstance().getShowPeriodController() != null) {
                AdManager.getInstance().getShowPeriodController().saveShowPeriod(context, slotId);
            }
            Logger.log("%d NativeAd saveShowPeriod", slotId);
        }
    }

    /**
     * Reports each level that has both an ad and collected parameters under that ad's key, then
     * passes every slot to the factory for release. The ads array and levelParams are left as they
     * are.
     */
    public void destroy() {
        Logger.log("%d NativeAd destroy", slotId);
        if (this.ads != null) {
            for (int i = 0; i < this.ads.length; ++i) {
                //上传广告操作记录
                NativeAdBase2 nativeAd = ads[i];
                if (nativeAd != null && this.levelParams.get(i) != null && null != this.context) {
                    AdManager.reportEvents(this.context, nativeAd.key, this.levelParams.get(i));
                }
                NativeAdFactory.release(nativeAd);
            }
        }
    }

    @Override
    public void load() {
        super.load();
    }

    /**
     * The first event for a level creates its map with fixed fields. click and show are counters
     * that ignore the passed value: two shows store "1" and then "2". Any other name, such as
     * request, simply stores the last value written.
     */
    private void recordEvent(int level, String name, String value) {
        if (levelParams.get(level) == null) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("apiVersion", "v1_5");
            param.put("country", Locale.getDefault().getCountry());
            param.put("slotId", "" + slotId);
            levelParams.put(level, param);
        }

        if ("click".equals(name)) {
            int count = 1;
            if (levelParams.get(level).containsKey("click")) {
                count = Integer.parseInt(levelParams.get(level).get("click")) + 1;
            }
            value = "" + count;
        } else if ("show".equals(name)) {
            int count = 1;
            if (levelParams.get(level).containsKey("show")) {
                count = Integer.parseInt(levelParams.get(level).get("show")) + 1;
            }
            value = "" + count;
        }
        levelParams.get(level).put(name, value);
    }

    /**
     * Serial path: each skip or failure recurses to level + 1 until an ad loads or the levels run
     * out.
     */
    private void loadLevel(final int level) {
        // Reaching past the last level means every level was skipped or failed.
        if (level >= this.adInfos.length) {
            if (adListener != null) {
                adListener.onError(AdErrorInfo.NO_FILL);
            }
            return;
        }
        Logger.log("%d NativeAd loadAd level %d", slotId, level);
        if (this.adInfos[level] == null) {
            loadLevel(level + 1);
            return;
        }
        //make
        if (ads[level] == null) {
            Logger.log("%d NativeAdFactory.make: %s", slotId, this.adInfos[level].toString());
            // Created once per level and reused by later loads; the factory returns null for a
            // channel it cannot make.
            ads[level] = NativeAdFactory.create(this.context, this.adInfos[level]);
        }

        //check
        if (ads[level] == null) {//check
            onLevelError(level, AdErrorInfo.UNKNOWN_CHANNEL);
            return;
        }

        // A closed switch skips the level without making a request.
        if (AdSwitch.isClosed(this.adInfos[level].channelId, this.adInfos[level].adTypeId)) {
            Logger.log("%d NativeAd index： %d, channelId :  %d switch is close", slotId, level, this.adInfos[level].channelId);
            loadLevel(level + 1);
            return;
        }

        //check limits
        if (AdLimitChecker.isExceeded(context, slotId, this.adInfos[level])) {
            Logger.log("%d NativeAd level %d exceed the limit,load next level ", slotId, level);
            loadLevel(level + 1);
            return;
        }

        //load
        if (ads[level].isLoaded()) {
            // A level that is still loaded from an earlier load is delivered immediately, with no
            // new request.
            Logger.log("%d NativeAd loadAd level %d by cache.", slotId, level);
            onAdLoaded(level);
            return;
        }


        // The listener is replaced on every load, and each callback captures this level's index
        // for event recording and error advancing.
        ads[level].setListener(new AdEventListener2() {
            @Override
            public void onClick(AdViewCallback adInfo) {
                recordEvent(level, "click", "1");
                if (adListener != null) {
                    adListener.onClick(adInfo);
                }
            }

            @Override
            public void onLoaded(AdViewCallback adInfo) {
                // In the serial path a success always delivers, even if an ad was delivered
                // already.
                onAdLoaded(level);
                recordEvent(level, "request", "filled");
            }

            @Override
            public void onShow(AdViewCallback adInfo) {
                recordEvent(level, "show", "1");
                if (adListener != null) {
                    adListener.onShow(adInfo);
                    // The show counts toward the limit only when adListener is set.
                    AdLimitChecker.recordShow(context, slotId, adInfos[level]);
                }
            }

            @Override
            public void onError(AdErrorInfo error) {
                // A failure moves the waterfall on to the next level.
                onLevelError(level, error);
                recordEvent(level, "request", "no_fill");
            }

            @Override
            public void onPreloadError(AdErrorInfo error) {
                // A preload error is passed through and does not advance the waterfall.
                Logger.log("%d NativeAd PreLoadError index: %d", slotId, level);
                if (adListener != null) {
                    adListener.onPreloadError(error);
                }
            }
        });

        ads[level].load();
        // This is recorded after load() starts; the level's callback later replaces it with filled
        // or no_fill.
        recordEvent(level, "request", "no_response");
    }

    /**
     * Unlike loadLevel, a missing config or an unknown channel just returns. The slot's ad stays
     * null, and onSyncLoadComplete counts a null slot as done.
     */
    private void loadLevelSync(final int level) {
        if (level >= this.adInfos.length) {
            return;
        }

        if (this.adInfos[level] == null) {
            return;
        }

        Logger.log("%d NativeAd loadAd level %d,sync load", slotId, level);

        //make
        if (ads[level] == null) {
            Logger.log("%d NativeAdFactory.make: %s", slotId, this.adInfos[level].toString());
            ads[level] = NativeAdFactory.create(this.context, this.adInfos[level]);
        }

        //check
        if (ads[level] == null) {//check
            Logger.log("%d NativeAd loadAd %d, onError %s", slotId, level, "unknown channelId");
            return;
        }

        // Cleared for each new attempt, so a failure from an earlier load does not count as done
        // now.
        ads[level].loadFinished = false;

        if (AdSwitch.isClosed(this.adInfos[level].channelId, this.adInfos[level].adTypeId)) {
            Logger.log("%d NativeAd index： %d, channelId :  %d switch is close", slotId, level, this.adInfos[level].channelId);
            // A skipped level counts as done, but the completion check runs only when another sync
            // level fails.
            ads[level].loadFinished = true;
            return;
        }

        //check limits
        if (AdLimitChecker.isExceeded(context, slotId, this.adInfos[level])) {
            Logger.log("%d NativeAd level %d exceed the limit,load next level ", slotId, level);
            ads[level].loadFinished = true;
            return;
        }

        //load
        if (ads[level].isLoaded()) {
            Logger.log("%d NativeAd loadAd level %d by cache.", slotId, level);
            // The cached ad is delivered at once. The doLoad loop still starts the remaining sync
            // levels, and their successes are then ignored because finished is set.
            onLevelLoaded(level);
            finished = true;
            return;
        }

        ads[level].setListener(new AdEventListener2() {
            @Override
            public void onClick(AdViewCallback adInfo) {//callback
                if (adListener != null) {
                    adListener.onClick(adInfo);
                }
                recordEvent(level, "click", "1");
            }

            @Override
            public void onLoaded(AdViewCallback adInfo) {//request ed
                Logger.log("%d  native index : %d ,sync load success", slotId, level);
                recordEvent(level, "request", "filled");
                // Delivers at once when this is level 0, or when level 0 has no ad or has already
                // failed. Otherwise it waits for level 0. Example: with sync levels 0, 1 and 2,
                // level 2 loads first and starts the timer, level 1 loads and finds the timer
                // already running, and when the timer fires, level 1 wins if level 0 is still not
                // loaded.
                if (level == 0 || ads[0] == null || ads[0].loadFinished) {
                    onLevelLoaded(level);
                } else {
                    startTimer();
                }
            }

            @Override
            public void onShow(AdViewCallback adInfo) {//callback
                if (adListener != null) {
                    adListener.onShow(adInfo);
                    AdLimitChecker.recordShow(context, slotId, adInfos[level]);
                }
                recordEvent(level, "show", "1");
            }

            @Override
            public void onPreloadError(AdErrorInfo error) {
                Logger.log("%d NativeAd PreLoadError index: %d", slotId, level);
                if (adListener != null) {
                    adListener.onPreloadError(error);
                }
            }

            @Override
            public void onError(AdErrorInfo error) {//request failed
                Logger.log("%d NativeAd loadAd %d, onError %s", slotId, level, error.toString());
                recordEvent(level, "request", "no_fill");
                //一个没有回调了的同步请求
                ads[level].loadFinished = true;
                // If level 0 fails after the timer started, a lower level has already loaded, so
                // the best loaded one is delivered without waiting. Any other failure checks
                // whether every sync level is now done.
                if (level == 0 && timerStarted) {
                    useCachedSyncAd();
                } else {
                    onSyncLoadComplete();
                }
            }
        });

        ads[level].load();
        recordEvent(level, "request", "no_response");
    }

    /**
     * Used only by the serial path, where an error always means trying the next level.
     */
    private void onLevelError(int index, AdErrorInfo error) {
        Logger.log("%d NativeAd loadAd %d, onError %s", slotId, index, error.toString());
        loadLevel(index + 1);
    }
}
