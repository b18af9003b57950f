/*
 * Adapts a Facebook Audience Network NativeAd to the NativeAdBase2 interface. loadAd builds and
 * starts a new NativeAd and forwards its load, error, click and impression events to the inherited
 * listener. Once the ad reports loaded, the getters give the renderer text, a fresh MediaView and
 * a resized AdChoicesView. registerView then hands the filled layout to the SDK and routes extra
 * clicks to the first clickable view. The getters return null before loading, and release tears
 * the ad down so the next loadAd starts clean.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.cydelor.adbase.AdErrorInfo;
import com.cydelor.adbase.util.DisplayUtils;
import com.cydelor.intent.Logger;
import com.cydelor.common.utils.CollectionUtils;

public class FacebookNativeAd extends NativeAdBase2 {

    /**
     * Null before the first loadAd and after release; the getters, isLoaded and registerView all
     * check it together with isAdLoaded.
     */
    private NativeAd nativeAd;

    public FacebookNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void release() {
        if (this.nativeAd != null) {
            // Views are unregistered before the ad is destroyed, and the field is nulled so
            // isLoaded and the getters return false and null afterwards.
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public String getCallToAction() {
        if (this.nativeAd != null && this.nativeAd.isAdLoaded()) {
            return nativeAd.getAdCallToAction();
        }
        return null;
    }

    @Override
    public String getBody() {
        if (this.nativeAd != null && this.nativeAd.isAdLoaded()) {
            return nativeAd.getAdBodyText();
        }
        return null;
    }

    @Override
    public String getIconUrl() {
        if (this.nativeAd != null && this.nativeAd.isAdLoaded()) {
            // A loaded ad yields an empty string rather than null, so the renderer's
            // setImageOrHide hides the icon view; that image view is instead passed to the SDK in
            // registerView.
            return "";
        }
        return null;
    }

    /**
     * A fresh MediaView each call. registerView later finds it as child 0 of the mediaId
     * container, where the renderer places it.
     */
    @Override
    public View getMediaView() {
        if (this.nativeAd != null && nativeAd.isAdLoaded()) {
            MediaView nativeAdMedia = new MediaView(context);
            return nativeAdMedia;
        }
        return null;
    }

    @Override
    public View getAdChoicesView() {
        if (this.nativeAd != null && nativeAd.isAdLoaded()) {
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            // Sets the view to 20 dp wide and 15 dp high, then shrinks any TextView child to text
            // size 8.
            adChoicesView.getLayoutParams().height = DisplayUtils.dpToPx(context, 15.0F);
            adChoicesView.getLayoutParams().width = DisplayUtils.dpToPx(context, 20.0F);
            for (int j = 0; j < adChoicesView.getChildCount(); j++) {
                if (adChoicesView.getChildAt(j) instanceof TextView) {
                    ((TextView) adChoicesView.getChildAt(j)).setTextSize(8);
                }
            }
            return adChoicesView;
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (this.nativeAd != null && nativeAd.isAdLoaded()) {
            // The title slot shows the advertiser name.
            return nativeAd.getAdvertiserName();
        }
        return null;
    }

    @Override
    public boolean isLoaded() {
        return this.nativeAd != null && nativeAd.isAdLoaded();
    }

    @Override
    public void loadAd() {
        Logger.debug("NativeAdFacebook loadAd PlacementId: %s", key);
        // Each call releases the previous NativeAd before replacing it.
        release();
        nativeAd = new NativeAd(context, key);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // The SDK's error code and message are carried into AdErrorInfo for the inherited
                // listener.
                listener.onAdFailed(new AdErrorInfo(error.getErrorCode(), error.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(FacebookNativeAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(FacebookNativeAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                if (listener != null)
                    listener.onAdImpression(FacebookNativeAd.this);
            }
        });
        nativeAd.loadAd();
    }

    @Override
    public void registerView(NativeViewHolder holder) {
        // Registration needs a loaded ad and at least one clickable view; otherwise nothing is
        // registered and no click listener changes.
        if (this.nativeAd != null && nativeAd.isAdLoaded() && holder != null && !CollectionUtils.isEmpty(holder.clickableViews)) {
            try {
                ImageView imgMediaView = holder.rootView.findViewById(holder.iconId);
                FrameLayout btnParentView = holder.rootView.findViewById(holder.mediaId);
                // The renderer's setMediaView empties the mediaId container before adding the
                // MediaView from getMediaView, so that view is child 0 here.
                MediaView nativeAdMedia = (MediaView) btnParentView.getChildAt(0);
                nativeAd.registerViewForInteraction(holder.rootView, nativeAdMedia, imgMediaView, holder.clickableViews);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            // Clickable views after the first forward their clicks to the first one. The one with
            // mediaId gets no listener. Index 0 keeps whatever it had.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.clickableViews.get(0).callOnClick();
                }
            };
            // Example: with clickableViews [button, title, media container], a tap on the title
            // runs the button's callOnClick, while the media container's listener is cleared.
            for (int i = 1; i < holder.clickableViews.size(); i++) {
                if (holder.clickableViews.get(i).getId() == holder.mediaId) {
                    holder.clickableViews.get(i).setOnClickListener(null);
                } else {
                    holder.clickableViews.get(i).setOnClickListener(listener);
                }
            }
        }
    }
}
