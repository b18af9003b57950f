/*
 * Fills a native ad layout described by a NativeViewHolder from any NativeAdBase2 adapter. render
 * copies title, body and call to action into text views, loads the icon URL, and places the ad's
 * media and AdChoices views in their containers. It then calls registerView so the adapter can
 * bind the same layout. A holder id of zero or less marks that slot as absent, and the slot is
 * skipped.
 */
package com.cydelor.ad.nativead;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.adbase.ViewUtils;
import com.cydelor.adbase.util.ImageLoader;
import com.cydelor.intent.Logger;

/**
 * native ad render.
 */

public class NativeAdRenderer {

    private NativeViewHolder holder = null;

    public NativeAdRenderer(NativeViewHolder holder) {
        this.holder = holder;
    }

    public void render(NativeAdBase2 nativeAd) {
        Logger.debug("NativeAdRenderer render");
        // title
        setTextOrHide(this.holder.rootView, this.holder.titleId, nativeAd.getTitle());

        // content
        setTextOrHide(this.holder.rootView, this.holder.contentId, nativeAd.getBody());

        // btn
        setTextOrHide(this.holder.rootView, this.holder.buttonId, nativeAd.getCallToAction());

        // icon
        setImageOrHide(this.holder.rootView, this.holder.iconId, nativeAd.getIconUrl());

        // mediaview
        if (this.holder.mediaId > 0) {
            // getMediaView is asked for only when a media container exists, since the adapters
            // build a new view on each call.
            View mediaView = nativeAd.getMediaView();
            setMediaView(this.holder.rootView, this.holder.mediaId, mediaView);
        }

        // adChoicesView
        if (this.holder.adChoicesId > 0) {
            View adChoicesView = nativeAd.getAdChoicesView();
            setMediaView(this.holder.rootView, this.holder.adChoicesId, adChoicesView);
        }

        // hand the filled views to the ad implementation
        nativeAd.registerView(this.holder);
    }

    private void setTextOrHide(final View rootView, final int viewId, final String text) {
        if (viewId <= 0) {
            return;
        }
        // Text updates are posted to the view's message queue, unlike the icon and container
        // changes, which happen at once, so they may run after registerView has returned.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                TextView textView = (TextView) rootView.findViewById(viewId);
                // Null or empty text hides the view with GONE, which is why the adapters return
                // null for a missing asset.
                if (TextUtils.isEmpty(text)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(text);
                }
            }
        });
    }

    private void setImageOrHide(final View rootView, final int viewId, final String url) {
        if (viewId <= 0) {
            return;
        }

        ImageView imageView = (ImageView) rootView.findViewById(viewId);
        // An empty URL, such as the one the Facebook adapter returns, hides the image view.
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ViewUtils.reset(imageView);
            ImageLoader.load(imageView, url);
        }
    }

    private void setMediaView(final View rootView, final int viewId, View mediaView) {
        if (viewId <= 0 || mediaView == null) {
            return;
        }

        ViewGroup viewGroup = rootView.findViewById(viewId);
        // Emptying the container drops the previous ad's view and leaves the new view as child 0,
        // where the Facebook adapter looks for it.
        viewGroup.removeAllViews();

        // 如果已经添加了父控件，从父控件中脱离
        if (mediaView.getParent() != null) {
            ((ViewGroup)mediaView.getParent()).removeView(mediaView);
        }

        // addView rejects a child that already has a parent, which is why the view is detached
        // first.
        viewGroup.addView(mediaView);
    }
}
