/*
 * Modal dialog shown while a sticker downloads: it shows the sticker's thumbnail, tracks the
 * download through a StickerManager listener and shows an MREC ad. showSticker sets the thumbnail
 * and listener, then shows the dialog. Attaching registers the listener; detaching removes it,
 * requests the used ad scenes again and switches to the empty ad placeholder. An ad loads on each
 * focus gain unless the user is ad-free.
 */
package com.cydelor.justshot.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydelor.AppConfig;
import com.cydelor.ad.AdPlacement;
import com.cydelor.base.ads.utils.AdLoadedCallback;
import com.cydelor.base.ads.utils.AdManager;
import com.cydelor.glide.GlideImageLoader;
import com.cydelor.justshot.manager.StickerManager;
import com.cydelor.network.UrlUtils;
import com.cydelor.shop.server.response.Sticker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

public class StickerAdDialog extends Dialog{
    private ProgressBar progressBar;
    private TextView statusText;
    private ImageView stickerIcon,adEmptyView;
    private ImageView stickerCloseButton;
    private FrameLayout adContainer;
    private StickerDownloadListener downloadListener;

    /**
     * Scene ids shown in this dialog, replayed to AdManager on detach. Focus can be regained while
     * showing, so one id can appear several times and is then reloaded once per copy.
     */
    private List<String> adScenesIds = new ArrayList<>();

    private boolean adLoaded;

    public StickerAdDialog(@NonNull Context context) {
        this(context,R.style.Theme_StickerAd_Dialog);
    }

    public StickerAdDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        initViews();
    }

    private void initViews(){
        setContentView(R.layout.layout_sticker_ad_dialog);

        adContainer = findViewById(R.id.native_container);
        progressBar = findViewById(R.id.progressbar);
        statusText = findViewById(R.id.tv_sticker_status);
        stickerIcon = findViewById(R.id.iv_sticker_icon);
        stickerCloseButton = findViewById(R.id.iv_sticker_close);
        stickerCloseButton.setOnClickListener(this::onCloseClicked);
        adEmptyView = findViewById(R.id.iv_sticker_ad_empty);

        EnableCloseRunnable runnable = new EnableCloseRunnable(this);

        stickerCloseButton.setEnabled(false);
        // The runnable is posted on the close button and holds the dialog weakly. After 1000 ms,
        // close works and the back key cancels, while outside touches still do not.
        stickerCloseButton.postDelayed(runnable, 1000);
    }

    private void onCloseClicked(View v){
        if (isShowing()) {
            dismiss();
        }
    }

    private void loadAd(String adScenceId) {

        if (adEmptyView != null) {
            adEmptyView.setVisibility(View.GONE);
        }

        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }

        // Clears any ad view from an earlier focus gain before the scene is rendered into the
        // container.
        adContainer.removeAllViews();

        AdManager.instance.showSceneInView(adScenceId, new AdLoadedCallback() {

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLoaded() {
                // Only a successful load updates the placement position; clicks, closes and
                // failures are ignored.
                AdPlacement.upDateMrecPosition();
                adLoaded = true;
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailed() {

            }

        }, adContainer);
    }
    
    private void loadMrecAd(){
        // Ad-free users get neither an ad request nor a recorded scene id; an empty scene id also
        // skips both.
        if(AppConfig.getInstance().isAdFree()){
            return;
        }
        String mrecSceneId= AdPlacement.getMrecAdScenesId(AdPlacement.AD_STICKER_MREC_LIST);
        if(!TextUtils.isEmpty(mrecSceneId)){
            adScenesIds.add(mrecSceneId);
            loadAd(mrecSceneId);
        }
    }
    
    private void loadThumb(String resPackage){
        // The thumbnail string is resolved to a full URL before the image loader puts it into the
        // icon.
        GlideImageLoader.with(getContext()).load(UrlUtils.resolveUrl(getContext(),resPackage)).into(stickerIcon);
    }
    
    private void hideAdViews(){
        if(adContainer!= null){
            adContainer.setVisibility(View.GONE);
        }
        if(adEmptyView != null){
            adEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showSticker(Sticker s){
        // With a null sticker the dialog still shows, no thumbnail loads, and downloadListener
        // keeps whatever it held before.
        if(s!= null) {
            if (!TextUtils.isEmpty(s.getRes_thumb())) {
                loadThumb(s.getRes_thumb());
            }
            downloadListener = new StickerDownloadListener(this, s.getRes_package());
        }
        show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach rather than in showSticker pairs it with the removal in
        // onDetachedFromWindow.
        StickerManager.getInstance().addListener(downloadListener);
    }

    private static class EnableCloseRunnable implements Runnable {

        WeakReference<StickerAdDialog> dialogRef;

        EnableCloseRunnable(StickerAdDialog dialog){
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            // get() returns null if the dialog was collected during the one-second delay, and then
            // nothing happens.
            if (dialogRef != null && dialogRef.get() != null) {
                dialogRef.get().stickerCloseButton.setEnabled(true);
                dialogRef.get().setCancelable(true);
                dialogRef.get().setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * matches limits StickerManager callbacks to this sticker's package. The weak reference
     * lets the dialog be collected while the listener is still registered.
     */
    private static class StickerDownloadListener extends StickerManager.StickerListener{

        private WeakReference<StickerAdDialog> dialogRef;

        public StickerDownloadListener(StickerAdDialog dialog, String res_url) {
            super(res_url);
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onFail(String url, int code, String msg) {
            // A failure leaves the progress bar as it is and only changes the status text.
            if (dialogRef != null && dialogRef.get() != null && matches(url)) {
                dialogRef.get().statusText.setText(R.string.download_failed);
            }
        }

        @Override
        public void onSuccess(String sourceUrl) {
            // Success hides the bar; a later progress event for the same package shows it again.
            if (dialogRef != null && dialogRef.get() != null && matches(sourceUrl)) {
                dialogRef.get().statusText.setText(R.string.sta_downloaded);
                dialogRef.get().progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgress(String url, int percent) {
            if (dialogRef != null && dialogRef.get() != null && matches(url)) {
                // The bar is made visible again if an earlier success hid it, then takes the raw
                // percent.
                if (dialogRef.get().progressBar != null && dialogRef.get().progressBar.getVisibility() == View.GONE) {
                    dialogRef.get().progressBar.setVisibility(View.VISIBLE);
                }
                dialogRef.get().progressBar.setProgress(percent);
                dialogRef.get().statusText.setText(R.string.sta_downloading);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the same instance added on attach; each recorded scene is then loaded and
        // requested again with no callback.
        StickerManager.getInstance().removeListener(downloadListener);
        if (adScenesIds != null) {
            for(String adScencesId : adScenesIds) {
                AdManager.instance.loadScene(adScencesId);
                AdManager.instance.requestScene(adScencesId, null);
            }
        }
        // Leaves the empty placeholder showing in place of the ad container.
        hideAdViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus gain loads another ad and records its scene id.
        if(hasFocus){
            loadMrecAd();
        }
    }
}
