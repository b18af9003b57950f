/*
 * Drives a gift-box button that shows a full-screen loading dialog with a GiftView animation while
 * an interstitial ad is requested, then swaps the dialog for the ad. A click creates the dialog,
 * checks the network, shows the dialog, arms a 30-second timeout and calls loadAd. A loaded ad
 * dismisses the dialog and is shown. An error or failure runs the timeout handler at once, which
 * shows an error toast, stops the animation and dismisses the dialog. Dismissing the dialog by any
 * route calls closeDialog, which cancels the pending timeout.
 */
package com.cydelor.ad.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.ads.AdErrorInfo;
import com.cydelor.ads.interstitial.AdRequestCallback;
import com.cydelor.ads.interstitial.InterstitialAds;
import com.cydelor.advanceditor.editbase.util.NetworkUtils;
import com.cydelor.analytics.Analytics;
import com.cydelor.common.utils.ToastUtils;

import java.util.HashMap;

import sweetsnap.lite.snapchat.R;

public class GiftBoxController implements View.OnClickListener {
    protected GiftView giftView;
    private Dialog dialog = null;
    private int timeout = 0;
    private Activity activity;
    private View button;
    protected InterstitialAds adLoader = null;

    private Handler handler = new Handler();
    /**
     * Runs either 30 seconds after a click or straight away on an ad error. The dismiss it
     * performs triggers closeDialog, which also removes any copy of this runnable still queued.
     */
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            ToastUtils.showShortToastResource(activity, R.string.giftbox_loadads_error);

            if (giftView != null) {
                giftView.stopAnimation();

            }
            try {
                // Activity.isDestroyed exists only from API 17, so older releases check
                // isFinishing instead. Any exception from the dismiss is caught and printed rather
                // than thrown.
                if(Build.VERSION.SDK_INT >=17){
                    if(!activity.isDestroyed() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    if(!activity.isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }
    };

    public GiftBoxController(Activity activity, View button) {
        this.activity = activity;
        this.button = button;
        timeout = 600;
        SharedPreferences sp = activity.getSharedPreferences("GiftBox",Context.MODE_PRIVATE);
        showButton();

    }

    private void releaseAdLoader() {
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.Theme_dialog_giftbox);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            int uiFlags;
            public void onSystemUiVisibilityChange(int visibility) {
                // Re-apply the full-screen flags whenever the system UI visibility changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, the sticky immersive flag hides the bars again after the
                    // user swipes them in. Earlier releases use low-profile mode instead.
                    uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }else{
                    uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;

                }
                dialog.getWindow().getDecorView().setSystemUiVisibility(uiFlags);

            }
        });

        dialog.setContentView(R.layout.show_ad_fresh);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeDialog();
            }
        });

        // giftView comes from this dialog's layout, so it is replaced each time a new dialog is
        // created.
        giftView = dialog.findViewById(R.id.giftbox_loading);
    }

    private void loadAd() {
        Analytics.onEvent(activity.getApplicationContext(), "ad_giftbox_request", "ad_layer", "1");
        // Only one loader exists at a time; the previous one is destroyed before a new one is
        // made.
        releaseAdLoader();
        adLoader = new InterstitialAds(activity, timeout);


        adLoader.setListener(new AdRequestCallback() {

            public void onAdLoaded() {
                // resetAd may have released the loader before this callback arrives; in that case
                // nothing happens.
                if (adLoader == null) {
                    return;
                }
                // The ad is shown only while the loading dialog is still up. If the timeout
                // already dismissed the dialog, the loaded ad is not shown, though the success
                // event is still logged.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (adLoader.isAdReady()) {
                        try {
                            adLoader.showAd();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Analytics.onEvent(activity.getApplicationContext(), "ad_giftbox_load_succeed", "ad_layer", "1");
            }

            @Override
            public void onAdError(AdErrorInfo error) {
                // Removing the pending runnable first and then posting it runs the timeout handler
                // once, promptly, instead of after the 30-second delay.
                handler.removeCallbacks(timeoutRunnable);
                handler.post(timeoutRunnable);
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdFailed(String errorMsg) {
                handler.removeCallbacks(timeoutRunnable);
                handler.post(timeoutRunnable);
            }

            @Override
            public void onAdClosed() {

            }

        });
        adLoader.requestAd();
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        if (activity.isFinishing()) {
            return;
        }
        // A click while the dialog is showing only dismisses it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        else {
            // The dialog is created before the network check, so with no network a new dialog
            // exists but is never shown.
            createDialog();
            boolean networkOn = NetworkUtils.isNetworkAvailable(activity.getApplicationContext());
            Analytics.onEvent(activity.getApplicationContext(), "ad_giftbox_click", "ad_network_state", networkOn ? "on": "off");
            if (!networkOn) {
                ToastUtils.showShortToastResource(activity, R.string.common_network_error);
                return;
            }
            dialog.show();
            giftView.startAnimation(activity);
            // Any earlier timeout is removed so that only one is pending.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 30000);

            try {
                HashMap<String, String> map = new HashMap<String, String>();
                Analytics.onEvent(activity, "giftbox_button_click", map);
            }catch (Exception e){
            }

            loadAd();
        }
    }

    /**
     * Returns true whenever a dialog has ever been created, because the field is never cleared. It
     * stops only the scrolling animation and the timeout; it does not dismiss the dialog.
     */
    protected boolean closeDialog() {
        if (dialog != null) {
            giftView.stopAnimation();
            handler.removeCallbacks(timeoutRunnable);

            return true;
        }
        return false;
    }

    public void showButton() {
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);

        }

    }

    public void resetAd() {
        releaseAdLoader();
        clearButtonAnimation();
    }

    public void clearButtonAnimation() {
        if (button != null) {
            button.clearAnimation();
        }
    }
}
