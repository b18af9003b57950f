/*
 * Shows the native ad for placement 534 in a non-cancelable full-screen dialog and lets the user
 * skip it. onCreate sets the layout, then binds its title, icon, media, description, button and
 * ad-choices views into a NativeViewBinder that AdManager.showAd fills. One second after the ad
 * reports loaded, a fallback icon is shown if the real icon still has no image. The skip view
 * dismisses the dialog, reports the skip and clears the placement's listener in AdManager.
 */
package com.cydelor.ad.display;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cydelor.ad.AdManager;
import com.cydelor.ad.AdUtil;
import com.cydelor.ad.nativead.NativeViewBinder;
import com.cydelor.justshot.R;

/** Advertising Dialog */
public class AdDialog extends Dialog {

    /**
     * One placement id drives showAd, the skip report and the listener reset, so the listener
     * cleared on skip belongs to the ad this dialog showed.
     */
    private int adPlacement = 534;

    /**
     * Not cancelable, so back presses and outside touches leave the dialog open; the skip view's
     * handler is what dismisses it.
     */
    public AdDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
    }

    public AdDialog(Context context) {
        this(context, R.style.CleanView_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadAdView, whose findViewById lookups would otherwise
        // find no views.
        setContentView(R.layout.layout_start_up_ad_dialog);
        loadAdView();
    }

    private void loadAdView() {
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        final ConstraintLayout adLayout = findViewById(R.id.cl_ad_layout);
        NativeViewBinder nativeAdForSplash =
                new NativeViewBinder.Builder(adLayout)
                        .titleId(R.id.tv_ad_title)
                        .iconId(R.id.iv_ad_icon)
                        .mediaId(R.id.fl_native_img)
                        .descId(R.id.tv_ad_desc)
                        .buttonId(R.id.tv_ad_button)
                        .adChoicesId(R.id.fb_adchoicesrootview)
                        .build();

        AdManager.getInstance()
                .showAd(
                        adPlacement, nativeAdForSplash, new AdUtil.NativeAdListener() {
                            @Override
                            public void onAdLoaded() {
                                    final ImageView icon = findViewById(R.id.iv_ad_icon);
                                    Runnable iconRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null drawable means the icon image has not arrived
                                            // yet, so the second icon view stands in for it;
                                            // otherwise the second view is hidden.
                                            if (icon.getDrawable() == null) {
                                                findViewById(R.id.iv_ad_icon_2).setVisibility(View.VISIBLE);
                                            } else {
                                                findViewById(R.id.iv_ad_icon_2).setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    };
                                    adLayout.postDelayed(iconRunnable, 1000);  // 一秒之後不論圖片載入完成與否，顯示備案圖示
                            }

                            @Override
                            public void onAdClicked() {}
                        });

        adLayout.findViewById(R.id.iv_ad_skip)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                // Dismiss runs first so the dialog is gone before the skip is
                                // reported for the same placement and its AdManager listener is
                                // cleared.
                                AdUtil.onAdSkipped(adPlacement);
                                AdManager.getInstance()
                                        .setAdListener(
                                                adPlacement, null);
                            }
                        });
    }

}
