// A stand-in for AppLovin MAX (the SDK is not served here): nothing loads, nothing is sent.
package com.applovin.mediation.nativeAds;

import android.view.View;

/**
 * This stub's MaxNativeAdView looks up only the title, body, call-to-action and advertiser ids.
 * The icon, media and options ids are kept, but nothing fills those views, unlike the SDK.
 */
public class MaxNativeAdViewBinder {
    final View mainView;
    final int titleId, bodyId, iconId, mediaId, ctaId, advertiserId, optionsId;
    private MaxNativeAdViewBinder(Builder b) {
        mainView = b.mainView; titleId = b.titleId; bodyId = b.bodyId; iconId = b.iconId;
        mediaId = b.mediaId; ctaId = b.ctaId; advertiserId = b.advertiserId; optionsId = b.optionsId;
    }
    public static class Builder {
        private final View mainView;
        private int titleId, bodyId, iconId, mediaId, ctaId, advertiserId, optionsId;
        public Builder(View mainView) { this.mainView = mainView; }
        public Builder setTitleTextViewId(int id) { titleId = id; return this; }
        public Builder setBodyTextViewId(int id) { bodyId = id; return this; }
        public Builder setIconImageViewId(int id) { iconId = id; return this; }
        public Builder setMediaContentViewGroupId(int id) { mediaId = id; return this; }
        public Builder setCallToActionButtonId(int id) { ctaId = id; return this; }
        public Builder setAdvertiserTextViewId(int id) { advertiserId = id; return this; }
        public Builder setOptionsContentViewGroupId(int id) { optionsId = id; return this; }
        public MaxNativeAdViewBinder build() { return new MaxNativeAdViewBinder(this); }
    }
}
