// A stand-in for AppLovin MAX (the SDK is not served here): nothing loads, nothing is sent.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Holds the binder's main view and finds the bound parts in it by id. */
public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        View main = binder.mainView;
        if (main.getParent() instanceof ViewGroup) ((ViewGroup) main.getParent()).removeView(main);
        addView(main);
    }
    public View getCallToActionButton() { return findViewById(binder.ctaId); }
    public View getAdvertiserTextView() { return findViewById(binder.advertiserId); }
    public View getTitleTextView() { return findViewById(binder.titleId); }
    public View getBodyTextView() { return findViewById(binder.bodyId); }
}
