/*
 * Fetches the recommended sticker from the shop server unless the copy stored in AppConfig under
 * sticker_recommend is dated today, in which case the stored copy is served. fetchRecommend checks
 * the stored day, requests the server when it is stale and falls back to the stored copy on
 * failure. Stored copies are read on a pool thread, put in StickerCache and delivered on the main
 * thread.
 */
package com.cydelor.justshot.camera.ui;

import android.content.Context;

import com.cydelor.AppConfig;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.menu.widget.StickerCache;
import com.cydelor.shop.server.ShopResourceServer;
import com.cydelor.shop.server.response.StickerMessage;
import com.cydelor.shop.server.service.ShopCallback;
import com.cydelor.thread.ThreadPool;
import com.cydelor.util.DateUtils;

public class MainMenuRepository {

    private Context context;
    private ShopResourceServer shopClient;

    public MainMenuRepository(Context context) {
        this.context = context;
        shopClient = ShopResourceServer.getInstance(context);
    }

    public void loadRecommend(RecommendCallback callback) {
        ThreadPool.getInstance().execute(()-> {
            loadCachedRecommend(callback);
        });
    }

    /**
     * A stored message stamped with today's date short-circuits the network; a null context stops
     * before any request.
     */
    public void fetchRecommend(RecommendCallback callback) {
        final StickerMessage cached = AppConfig.getInstance().getObject("sticker_recommend", StickerMessage.class);
        if (cached != null && DateUtils.getToday().equals(cached.getDay())) {
            loadRecommend(callback);
            return;
        }
        if (context == null) {
            return;
        }
        String locale = "0";
        // isFilter is the string true only when running under the com.cydelor.justshot package.
        String isFilter = context.getPackageName().equals("com.cydelor.justshot") ? "true" : "false";
        shopClient.requestRecommendStickers(context,locale,isFilter, new ShopCallback<StickerMessage>() {
            @Override
            public void onSuccess(StickerMessage response, boolean isCache) {
                // A cached server response only refreshes the stored date, creating an empty
                // message if none exists, and does not call back, so the stored copy is reused for
                // the rest of the day.
                if (isCache) {
                    StickerMessage info = cached;
                    if (info == null) {
                        info = new StickerMessage();
                    }
                    info.setDay(DateUtils.getToday());
                    AppConfig.getInstance().putObject("sticker_recommend", info);
                    return;
                }
                if (response != null) {
                    // Fresh responses are stamped with today, enabled and stored before the
                    // callback, so a later disable from the menu overwrites this copy.
                    response.setDay(DateUtils.getToday());
                    response.setEnable(true);
                    AppConfig.getInstance().putObject("sticker_recommend", response);
                    if (callback != null) {
                        callback.onRecommend(response);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                loadRecommend(callback);
            }
        });
    }

    /**
     * Does nothing when nothing is stored or the stored message is disabled; otherwise caches it
     * as the recommend entry before notifying.
     */
    private static void loadCachedRecommend(RecommendCallback callback) {
        final StickerMessage cached = AppConfig.getInstance().getObject("sticker_recommend", StickerMessage.class);
        if (cached == null || !cached.isEnable()) {
            return;
        }
        LogUtil.d("MainMenuRepository","load sticker Message succes");
        SpecialSticker specialSticker = new SpecialSticker(cached);
        StickerCache.getInstance().put(specialSticker, "recommend");
        DensityUtil.runOnMainThread(() -> notifyCallback(callback, cached));
    }

    private static void notifyCallback(RecommendCallback callback, StickerMessage cached) {
        if (callback != null) {
            callback.onRecommend(cached);
        }
    }

    public interface RecommendCallback {
        void onRecommend(StickerMessage message);
    }
}
