/*
 * Loads one native ad, either from a local cache or from the ad server through Retrofit, and
 * exposes its fields through the NativeAdBase2 getters. load takes the cache path when isVideoAd
 * finds a valid cache entry whose big image bitmap is already cached; otherwise it fetches by
 * placement key and device language. After a load it calls the listener's loaded and impression
 * callbacks, substitutes placeholders in the jump URL, and schedules a show report. That report
 * fires the show tracking URLs only if at least half the rendered view's height is visible 500 ms
 * later. render attaches a single click handler that reports the click and opens the jump URL.
 * release sets a destroyed flag and clears the data and holder, and pending runnables check both
 * before acting.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cydelor.adbase.AdErrorInfo;
import com.cydelor.adbase.ViewHelper;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.AdRetrofit;
import com.cydelor.ad.server.AdService;
import com.cydelor.ad.server.LanrovoNativeAdInfo;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.adbase.intent.AdCache;
import com.cydelor.adbase.intent.ImageLoader;
import com.cydelor.adbase.intent.ImageUrls;
import com.cydelor.intent.Logger;
import com.cydelor.adbase.intent.Tracker;
import com.cydelor.intent.UrlLauncher;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanrovoNativeAd extends NativeAdBase2 {
    /**
     * Ad payload from the cache or the server. It is null before a load and after release, and the
     * text and URL getters then return an empty string.
     */
    private LanrovoNativeAdInfo adInfo2;
    private NativeViewHolder nativeViewHolder;
    /**
     * Set true only on a cache hit or a server code of 200. render does nothing until it is set.
     */
    private boolean loaded;
    /**
     * Written by checkActiveArea and read by the delayed show report.
     */
    private boolean visibleEnough;
    /**
     * Set by release and never reset. The click handler and posted runnables return early once it
     * is set.
     */
    private boolean destroyed;

    public LanrovoNativeAd(Context context, AdItem.AdInfo adInfo) {
        super(context, adInfo);
    }

    /**
     * 检查广告视图是否有足够的可见区域（至少一半高度可见）.
     */
    private void checkActiveArea() {
        if (nativeViewHolder == null || nativeViewHolder.getRootView() == null) {
            return;
        }
        // The holder's root view must be a ViewGroup, or this cast throws.
        ViewGroup parent = (ViewGroup) nativeViewHolder.getRootView();
        Rect rect = new Rect();
        // Fills rect with the visible part of the view in its own coordinates, so top == 0 means
        // the top edge is on screen and bottom == height means the bottom edge is.
        parent.getLocalVisibleRect(rect);
        int height = parent.getHeight();
        Logger.log("NativeAd Lanrovo : getVisibleRect rect: left = %d, top = %d, right = %d," +
                " bottom = %d, height = %d ", rect.left, rect.top, rect.right, rect.bottom, height);
        if (rect.top == 0 && rect.bottom == height) {
            visibleEnough = true;
            Logger.log("NativeAd Lanrovo : getVisibleRect, in screen");
        } else if (rect.top == 0) {
            // Top edge visible and bottom clipped. With height 200 and bottom 120, 120 >= 100
            // gives true; with bottom 90 it gives false.
            visibleEnough = rect.bottom >= height / 2;
            Logger.log("NativeAd Lanrovo : getVisibleRect, in bottom, visible height = %d",
                    rect.bottom);
        } else if (rect.bottom == height) {
            // Bottom edge visible and top clipped. With height 200 and top 90, 90 <= 100 gives
            // true; with top 120 it gives false.
            visibleEnough = (rect.top <= height / 2);
            Logger.log("NativeAd Lanrovo : getVisibleRect, in top, visible height = %d",
                    (height - rect.top));
        } else {
            // Neither edge lines up with the view's own edges, for example when it is clipped at
            // both ends, so it counts as not visible enough.
            visibleEnough = false;
        }
    }

    /**
     * 解析跳转地址中的变量.
     */
    private void resolveAdHref() {
        // Posted to the UI thread, so the substitution runs after this call returns. The null
        // check covers a release in between.
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adInfo2 != null) {
                    adInfo2.adHref = resolveUrl(adInfo2.adHref);
                }
            }
        });
    }

    @Override
    public String getHeadline() {
        return adInfo2 != null && !TextUtils.isEmpty(adInfo2.adTitle) ? adInfo2.adTitle : "";
    }

    /**
     * Returns true when the cache entry for key is valid under adInfo.cache and the big image
     * bitmap is already in the image cache. As a side effect it sets adInfo2 from the cache; in
     * every other case the base class decides.
     */
    @Override
    public boolean isVideoAd() {
        if (adInfo == null) {
            return super.isVideoAd();
        }
        if (AdCache.isValid(context, key, adInfo.cache)) {
            adInfo2 = AdCache.read(context, key);
            if (adInfo2 == null) {
                // A valid entry that cannot be read returns false without consulting the base
                // class.
                return false;
            }
            if (ImageLoader.cachedBitmap(context,
                    ImageUrls.build(adInfo2.adBigImg, AdCache.getImageSize(context))) != null) {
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
        Logger.log("NativeAd Lanrovo loadAd PlacementId: %s", key);
        // Cache path: no network request is made, and the ad is reread from the cache before the
        // listener is told.
        if (isVideoAd()) { // 本地化预缓存广告数据.
            Logger.log("NativeAd Lanrovo : %s use cache data and image", key);
            loaded = true;
            adInfo2 = AdCache.read(context, key);
            // The jump URL substitution is posted, so it completes later on the UI thread.
            resolveAdHref();
            if (listener != null) {
                listener.onAdLoaded(this);
                listener.onAdImpression(this);
            }
            // Schedules the 500 ms visibility check that decides whether the show URLs are
            // tracked.
            reportEvent(1);
        } else {
            AdService service = AdRetrofit.get().create(AdService.class);
            Call<BaseModel<LanrovoNativeAdInfo>> nativeAds =
                    service.fetchNativeAd(key, Locale.getDefault().getLanguage());
            nativeAds.enqueue(new Callback<BaseModel<LanrovoNativeAdInfo>>() {
                @Override
                public void onResponse(Call<BaseModel<LanrovoNativeAdInfo>> call,
                                       Response<BaseModel<LanrovoNativeAdInfo>> response) {
                    // Both an HTTP error and an empty body are reported as code 1, "No fill.".
                    if (!response.isSuccessful() || response.body() == null) {
                        if (listener != null) {
                            listener.onAdFailed(new AdErrorInfo(1, "No fill."));
                        }
                        return;
                    }
                    BaseModel<LanrovoNativeAdInfo> result = response.body();
                    // A successful HTTP response still needs a server-level code of 200 to count
                    // as a fill.
                    if (result != null && result.code == 200) { // 广告请求成功.
                        loaded = true;
                        adInfo2 = result.data;
                        if (listener != null) {
                            listener.onAdLoaded(LanrovoNativeAd.this);
                            listener.onAdImpression(LanrovoNativeAd.this);
                        }
                        resolveAdHref();
                        reportEvent(1);
                        // Stores the fresh ad under key. A later load takes the cache path only
                        // once its big image bitmap is also cached.
                        AdCache.write(context, adInfo2, key);
                    } else if (listener != null) {
                        // A non-200 server code is passed through together with the server's
                        // message.
                        listener.onAdFailed(
                                new AdErrorInfo(result == null ? -1 : result.code,
                                        result == null ? "null" : result.message));
                    }
                }

                @Override
                public void onFailure(Call<BaseModel<LanrovoNativeAdInfo>> call, Throwable t) {
                    if (listener != null) {
                        // Network or parsing failures are reported the same way as an HTTP error.
                        listener.onAdFailed(new AdErrorInfo(1, "No fill."));
                    }
                }
            });
        }
    }

    /**
     * Builds the big image URL sized by AdCache.getImageSize. It returns an empty string before a
     * load, which makes getMediaView return null.
     */
    public String getBigImageUrl() {
        if (adInfo2 == null) {
            return "";
        }
        return ImageUrls.build(adInfo2.adBigImg, AdCache.getImageSize(context));
    }

    /**
     * 上报追踪链接, 1 为展示, 2 为点击.
     */
    private void trackEvent(final int eventType) {
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, because release may have happened after it was
                // posted.
                if (destroyed || adInfo2 == null) {
                    return;
                }
                String[] track;
                // 1 selects showUrls and 2 selects clickUrls. Any other value tracks nothing.
                if (eventType == 1) {
                    track = adInfo2.showUrls;
                } else if (eventType == 2) {
                    track = adInfo2.clickUrls;
                } else {
                    return;
                }
                if (track == null) {
                    return;
                }
                Logger.log("NativeAd Lanrovo: start Tracking, type = %s event, \n trackingUrl = %s",
                        (eventType == 1 ? "show" : "click"), Arrays.toString(track));
                // Empty entries are skipped. Each remaining URL has its placeholders substituted
                // and is sent by its own posted Tracker call.
                for (String trackingUrl : track) {
                    if (!TextUtils.isEmpty(trackingUrl)) {
                        final String resolveUrl = resolveUrl(trackingUrl);
                        DisplayUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tracker.track(resolveUrl);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public String getBody() {
        // Returns the sized small image URL rather than text, or an empty string when there is no
        // data or no small image.
        if (adInfo2 == null || TextUtils.isEmpty(adInfo2.adSmallImg)) {
            return "";
        }
        return ImageUrls.build(adInfo2.adSmallImg, AdCache.getImageSize(context));
    }

    @Override
    public View getIconView() {
        return null;
    }

    @Override
    public View getMediaView() {
        final String bigImageUrl = getBigImageUrl();
        if (TextUtils.isEmpty(bigImageUrl)) {
            return null;
        }
        // A new ImageView is created on each call. FIT_XY stretches the image to fill the view
        // without keeping its aspect ratio.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewHelper.applyStyle(imageView);
        ImageLoader.load(imageView, bigImageUrl);
        return imageView;
    }

    /**
     * 展示事件延迟 500ms 并在可见区域足够时上报, 点击事件立即上报.
     */
    private void reportEvent(final int eventType) {
        if (eventType == 1) {
            Logger.log("NativeAd Lanrovo : report shown, start timing");
            DisplayUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Visibility is measured when the delay ends, not when the ad loaded, so the
                    // view must be rendered and on screen by then.
                    checkActiveArea();
                    Logger.log("NativeAd Lanrovo : report shown, meet timing 500ms, ActiveArea = " + visibleEnough);
                    // A release during the 500 ms wait cancels the show report.
                    if (!destroyed && visibleEnough) {
                        trackEvent(eventType);
                    }
                }
            }, 500L);
        } else if (eventType == 2) {
            trackEvent(eventType);
        }
    }

    @Override
    public String getCallToAction() {
        // The call to action text comes from adContent.
        return adInfo2 != null && !TextUtils.isEmpty(adInfo2.adContent) ? adInfo2.adContent : "";
    }

    /**
     * 解析链接中的变量.
     *
     * @param url 原始 URL
     * @return 解析后的 URL
     */
    private String resolveUrl(String url) {
        // Language and country are read from the default locale each time this is called.
        String language = Locale.getDefault().getLanguage();
        String countryCode = Locale.getDefault().getCountry();
        String deviceId = "";
        try {
            // If any of the caught exceptions is thrown, {DEVICE_ID} becomes an empty
            // string.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            deviceId = info.getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // String.replace swaps every occurrence. With language en and country US,
        // "a={LANGUAGE}&b={COUNTRY_CODE}" becomes "a=en&b=US". A null or empty url is returned
        // unchanged.
        return StringUtils.isEmpty(url) ? url : url.replace("{DEVICE_ID}", deviceId)
                .replace("{LANGUAGE}", language).replace("{COUNTRY_CODE}", countryCode);
    }

    @Override
    public String getPlatformName() {
        // The platform name comes from adButton.
        return adInfo2 != null && !TextUtils.isEmpty(adInfo2.adButton) ? adInfo2.adButton : "";
    }

    @Override
    public void render(NativeViewHolder holder) { // 安装点击事件.
        // The holder is stored before the checks below so checkActiveArea can measure it even when
        // no click handler is installed.
        nativeViewHolder = holder;
        // Needs loaded data and at least one clickable view; otherwise not even the root view gets
        // the handler.
        if (adInfo2 == null || !loaded || holder == null || holder.clickableViews.size() == 0) {
            return;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destroyed || adInfo2 == null) {
                    return;
                }
                if (LanrovoNativeAd.this.listener != null) {
                    LanrovoNativeAd.this.listener.onAdClicked(LanrovoNativeAd.this);
                }
                reportEvent(2);
                Logger.log("NativeAd Lanrovo on click, jump adHref = %s, start time = %d",
                        adInfo2.adHref, System.currentTimeMillis());
                // Hrefs that start with http:, https: or www go through Tracker and open whichever
                // URL the redirect callback returns. All other hrefs are opened directly.
                if (adInfo2.adHref.startsWith("http:") || adInfo2.adHref.startsWith("https:") ||
                        adInfo2.adHref.startsWith("www")) {
                    DisplayUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed || adInfo2 == null) {
                                return;
                            }
                            Tracker.track(adInfo2.adHref, new Tracker.RedirectCallback() {
                                @Override
                                public void onRedirect(String url) {
                                    if (destroyed || adInfo2 == null) {
                                        return;
                                    }
                                    Logger.log("NativeAd Lanrovo redirect, jump adHref = %s, start time = %d",
                                            adInfo2.adHref, System.currentTimeMillis());
                                    UrlLauncher.open(context, url);
                                }
                            });
                        }
                    });
                } else {
                    UrlLauncher.open(context, adInfo2.adHref);
                }
            }
        };
        // The root view and every non-null clickable view share one handler. Null entries come
        // from ids not found in the layout.
        holder.rootView.setOnClickListener(listener);
        for (View view : holder.clickableViews) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void release() {
        // Clearing adInfo2 makes every getter return empty and turns pending tracking, clicks and
        // redirects into no-ops.
        destroyed = true;
        adInfo2 = null;
        nativeViewHolder = null;
        Logger.log("NativeAd Lanrovo destroy");
    }
}
