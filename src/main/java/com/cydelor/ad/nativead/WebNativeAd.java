/*
 * Loads the same server payload as LanrovoNativeAd, from the cache or through Retrofit, and keeps
 * it in adInfo3. isWebAd decides whether the getters expose the payload's text and image fields or
 * nothing. getMediaView loads adContent into a single WebAdContainer that is reused until release
 * frees it. There is no visibility check, no tracking, and no click handling here, because render
 * does nothing.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.AdRetrofit;
import com.cydelor.ad.server.AdService;
import com.cydelor.ad.server.LanrovoNativeAdInfo;
import com.cydelor.adbase.AdErrorInfo;
import com.cydelor.common.network.BaseModel;
import com.cydelor.adbase.intent.AdCache;
import com.cydelor.adbase.intent.ImageLoader;
import com.cydelor.adbase.intent.ImageUrls;
import com.cydelor.intent.Logger;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Native ad from the same endpoint as LanrovoNativeAd. When adType is 2, the text and image getters
 * return empty and adContent is handed to a WebAdContainer as the media view.
 */
public class WebNativeAd extends NativeAdBase2 {
    /**
     * Set by isVideoAd and by load, and cleared by release.
     */
    private LanrovoNativeAdInfo adInfo3;
    /**
     * Created on the first getMediaView call and reused by later calls until release.
     */
    private WebAdContainer webContainer;
    private boolean loaded;

    public WebNativeAd(Context context, AdItem.AdInfo adInfo3) {
        super(context, adInfo3);
    }

    private boolean isWebAd() {
        // An adType of 2 marks a web ad. Null data counts as not a web ad.
        return adInfo3 != null && adInfo3.adType == 2;
    }

    @Override
    public String getPlatformName() {
        return !isWebAd() && adInfo3 != null && !TextUtils.isEmpty(adInfo3.adButton) ?
                adInfo3.adButton : "";
    }

    @Override
    public String getCallToAction() {
        return !isWebAd() && adInfo3 != null && !TextUtils.isEmpty(adInfo3.adContent) ?
                adInfo3.adContent : "";
    }

    @Override
    public String getBody() {
        if (!isWebAd() && adInfo3 != null && !TextUtils.isEmpty(adInfo3.adSmallImg)) {
            return ImageUrls.build(adInfo3.adSmallImg, AdCache.getImageSize(context));
        }
        return "";
    }

    @Override
    public View getIconView() {
        return null;
    }

    @Override
    public View getMediaView() {
        // A web ad with empty content gets no media view.
        if (isWebAd() && TextUtils.isEmpty(adInfo3.adContent)) {
            return null;
        }
        if (webContainer == null) {
            webContainer = new WebAdContainer(context);
        }
        // Every call reloads adContent into the same container and returns that same instance.
        webContainer.loadData2(adInfo3.adContent);
        return webContainer;
    }

    @Override
    public String getHeadline() {
        return !isWebAd() && adInfo3 != null && !TextUtils.isEmpty(adInfo3.adTitle) ?
                adInfo3.adTitle : "";
    }

    /**
     * Same cache rule as LanrovoNativeAd: true only when the cached entry is valid and its big image
     * bitmap is cached. As a side effect this loads adInfo3.
     */
    @Override
    public boolean isVideoAd() {
        if (adInfo == null) {
            return super.isVideoAd();
        }
        if (AdCache.isValid(context, key, adInfo.cache)) {
            adInfo3 = AdCache.read(context, key);
            if (adInfo3 == null) {
                return false;
            }
            if (ImageLoader.cachedBitmap(context,
                    ImageUrls.build(adInfo3.adBigImg, AdCache.getImageSize(context))) != null) {
                return true;
            }
        }
        return super.isVideoAd();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void load() {
        Logger.log("NativeAd Lanrovo JS Tag loadAd PlacementId: %s", key);
        // Cache path: no network request, and the listener is told at once. The listener is used
        // without a null check, so it must be set before load.
        if (isVideoAd()) { // 本地化预缓存广告数据.
            Logger.log("NativeAd Lanrovo JS Tag : %s use cache data and image", key);
            loaded = true;
            adInfo3 = AdCache.read(context, key);
            listener.onAdLoaded(this);
            listener.onAdImpression(this);
        } else {
            AdService service = AdRetrofit.get().create(AdService.class);
            Call<BaseModel<LanrovoNativeAdInfo>> nativeAds =
                    service.fetchNativeAd(key, Locale.getDefault().getLanguage());
            nativeAds.enqueue(new Callback<BaseModel<LanrovoNativeAdInfo>>() {
                @Override
                public void onResponse(Call<BaseModel<LanrovoNativeAdInfo>> call,
                                       Response<BaseModel<LanrovoNativeAdInfo>> response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        // Both an HTTP error and an empty body are reported as code 1, "No fill.".
                        listener.onAdFailed(new AdErrorInfo(1, "No fill."));
                        return;
                    }
                    BaseModel<LanrovoNativeAdInfo> result = response.body();
                    if (result.code != 200) {
                        // A non-200 server code is passed through together with the server's
                        // message.
                        listener.onAdFailed(new AdErrorInfo(result.code, result.message));
                        return;
                    }
                    // 广告请求成功.
                    loaded = true;
                    adInfo3 = result.data;
                    listener.onAdLoaded(WebNativeAd.this);
                    listener.onAdImpression(WebNativeAd.this);
                    // Stores the fresh ad under key for a later cache hit.
                    AdCache.write(context, adInfo3, key);
                }

                @Override
                public void onFailure(Call<BaseModel<LanrovoNativeAdInfo>> call, Throwable t) {
                    listener.onAdFailed(new AdErrorInfo(1, "No fill."));
                }
            });
        }
    }

    /**
     * The holder is ignored and no click handlers are attached.
     */
    @Override
    public void render(NativeViewHolder holder) {
    }

    @Override
    public void release() {
        adInfo3 = null;
        if (webContainer != null) {
            // The container is released before its reference is dropped, so a later getMediaView
            // creates a new one.
            webContainer.release();
            webContainer = null;
        }
        Logger.log("NativeAd Lanrovo JS Tag destroy");
    }
}
