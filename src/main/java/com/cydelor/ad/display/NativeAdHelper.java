/*
 * Binds an ad container's views into a NativeViewBinder and passes it to NativeAdManager to show a
 * native ad for a placement, or asks NativeAdManager to dismiss one.
 */
package com.cydelor.ad.display;

import android.view.View;

import com.cydelor.ad.AdUtil;
import com.cydelor.ad.NativeAdManager;
import com.cydelor.ad.nativead.NativeViewBinder;
import com.cydelor.justshot.R;

/** native ad helper */
public class NativeAdHelper {
    /**
     * A null container shows nothing and never reaches NativeAdManager. Both branches bind the
     * title, media, description, button and ad-choices ids and show with the same placement and
     * listener; they differ only in whether the icon id is bound.
     */
    public void showNativeAd(View container, int placement, AdUtil.NativeAdListener listener) {
        if (container != null) {
            // Layouts without an icon view are bound without the icon
            if (container.findViewById(R.id.iv_ad_icon) != null) {
                NativeViewBinder nativeAdForHome =
                        new NativeViewBinder.Builder(container)
                                .titleId(R.id.tv_ad_title)
                                .iconId(R.id.iv_ad_icon)
                                .mediaId(R.id.fl_native_img)
                                .descId(R.id.tv_ad_desc)
                                .buttonId(R.id.tv_ad_button)
                                .adChoicesId(R.id.fb_adchoicesrootview)
                                .build();
                NativeAdManager.getInstance()
                        .show(
                                nativeAdForHome, placement, listener);
            } else {
                NativeViewBinder nativeAdForHome =
                        new NativeViewBinder.Builder(container)
                                .titleId(R.id.tv_ad_title)
                                .mediaId(R.id.fl_native_img)
                                .descId(R.id.tv_ad_desc)
                                .buttonId(R.id.tv_ad_button)
                                .adChoicesId(R.id.fb_adchoicesrootview)
                                .build();
                NativeAdManager.getInstance()
                        .show(
                                nativeAdForHome, placement, listener);
            }
        }
    }

    /**
     * Dismissal is keyed only by placement, so it must be given the same id that was passed to
     * showNativeAd.
     */
    public void dismissNativeAd(int placement) {
        NativeAdManager.getInstance().dismiss(placement);
    }
}
