/*
 * Adapts a Google Mobile Ads UnifiedNativeAd to NativeAdBase2. loadAd builds an AdLoader whose
 * video starts muted. The delivered ad replaces and destroys any earlier one and is reported to
 * the inherited listener. Failures, impressions and overlay opens are reported the same way,
 * overlay opens as clicks. The getters return null for assets the ad lacks. registerView binds the
 * holder's views to the UnifiedNativeAdView found by extraId, fills them, and calls setNativeAd
 * last.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cydelor.adbase.AdErrorInfo;
import com.cydelor.intent.Logger;

public class GoogleNativeAd extends NativeAdBase2 {

    /**
     * Set only in the load callback and cleared only by release, so isLoaded is true for as long
     * as a delivered ad is kept.
     */
    private UnifiedNativeAd nativeAd;

    public GoogleNativeAd(Context context, String placeId) {
        super(context, placeId);
    }

    @Override
    public String getCallToAction() {
        // TextUtils.isEmpty treats null and empty alike, so a missing or blank asset yields null
        // and the renderer hides that view.
        if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getCallToAction())) {
            return nativeAd.getCallToAction().toString();
        }
        return null;
    }

    @Override
    public String getBody() {
        if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getBody())) {
            return nativeAd.getBody().toString();
        }
        return null;
    }

    @Override
    public String getIconUrl() {
        if (nativeAd != null && nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null) {
            // Returns the icon image's Uri as a string, which the renderer passes to its
            // ImageLoader.
            return nativeAd.getIcon().getUri().toString();
        }
        return null;
    }

    @Override
    public View getMediaView() {
        if (nativeAd != null) {
            MediaView mediaView = new MediaView(context);
            // Fixed id so registerView can find this view inside the mediaId container.
            mediaView.setId(R.id.ad_native_google_mediaview_id);
            return mediaView;
        }
        return null;
    }

    @Override
    public View getAdChoicesView() {
        // Returning null makes the renderer's setMediaView leave the AdChoices container
        // untouched.
        return null;
    }

    @Override
    public String getTitle() {
        if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getHeadline())) {
            return nativeAd.getHeadline().toString();
        }
        return null;
    }

    @Override
    public boolean isLoaded() {
        return nativeAd != null;
    }

    @Override
    public void loadAd() {
        Logger.debug("NativeAdGoogle loadAd PlacementId: %s", key);
        // Unlike the Facebook adapter, loadAd does not release first, so the previous ad stays
        // available until a new one arrives.
        AdLoader.Builder builder = new AdLoader.Builder(context, key);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The earlier ad is destroyed before the field is overwritten, so at most one ad
                // per instance is kept.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                listener.onAdLoaded(GoogleNativeAd.this);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // This callback provides only an integer code, so the message is empty.
                listener.onAdFailed(new AdErrorInfo(errorCode, ""));
            }

            @Override
            public void onAdImpression() {
                // The SDK records the impression once the registered ad view is shown.
                super.onAdImpression();
                listener.onAdImpression(GoogleNativeAd.this);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();
                // Opening a full-screen overlay is reported to the listener as a click.
                listener.onAdClicked(GoogleNativeAd.this);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    @Override
    public void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void registerView(NativeViewHolder holder) {
        // extraId names the UnifiedNativeAdView inside rootView; without it, or without a
        // delivered ad, nothing is bound.
        if (holder == null || holder.extraId <= 0 || nativeAd == null) {
            return;
        }
        UnifiedNativeAdView adView = holder.rootView.findViewById(holder.extraId);
        if (adView == null) {
            return;
        }
        // The holder ids follow the renderer's layout: buttonId holds the call to action, iconId
        // the icon, and mediaId the media container.
        if (holder.titleId > 0) {
            adView.setHeadlineView(holder.rootView.findViewById(holder.titleId));
        }
        if (holder.contentId > 0) {
            adView.setBodyView(holder.rootView.findViewById(holder.contentId));
        }
        if (holder.buttonId > 0) {
            adView.setCallToActionView(holder.rootView.findViewById(holder.buttonId));
        }
        if (holder.iconId > 0) {
            adView.setIconView(holder.rootView.findViewById(holder.iconId));
        }
        if (holder.mediaId > 0) {
            ViewGroup mediaParent = holder.rootView.findViewById(holder.mediaId);
            // Finds the MediaView by the fixed id that getMediaView assigned, after the renderer
            // has added that view into the mediaId container.
            MediaView mediaView = mediaParent.findViewById(R.id.ad_native_google_mediaview_id);
            adView.setMediaView(mediaView);
        }
        // The headline is guaranteed to be in every UnifiedNativeAd.
        if (adView.getHeadlineView() != null && nativeAd.getHeadline() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null && adView.getBodyView() != null) {
            // A missing body is made INVISIBLE, which keeps its space in the layout, whereas a
            // missing icon below is made GONE.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else if (adView.getBodyView() != null){
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        // The call-to-action view follows the same visibility rule as the body.
        if (nativeAd.getCallToAction() == null && adView.getCallToActionView() != null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else if (adView.getCallToActionView() != null){
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The icon here is set straight from the SDK drawable, in the same view into which the
        // renderer also loads getIconUrl.
        if (nativeAd.getIcon() == null && adView.getIconView() != null) {
            adView.getIconView().setVisibility(View.GONE);
        } else if (adView.getIconView() != null){
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

}
