/*
 * Wraps a download callback and fans every event out to a list of ProgressListeners, optionally
 * reshaping progress around an ad. With ads off (adMode 2, the default), events pass straight
 * through. After enableAd(true), download progress is scaled into 0–75, and on success the bar is
 * animated from 75 to 100 so that at least 2000 ms pass since the time given to setStartTime.
 * Cancellation is latched the first time the base callback or any listener reports it, and that
 * first detection shows the ad and fires onStart.
 */
package com.cydelor.shop.extension.model;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cydelor.AppConfig;
import com.cydelor.advanceditor.editbase.base.ResourceDownloadCallback;
import com.cydelor.advanceditor.editbase.util.CommonUtil;
import com.cydelor.shop.ProgressListener;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;
import java.util.List;

public class AdAwareProgressTracker extends ResourceDownloadCallback {
    /**
     * 2 passes events through unchanged; 1, set by enableAd(true), reshapes progress.
     */
    private int adMode = 2;
    private ShopAdLoader adLoader = null;
    /**
     * Once true it stays true, and isCancelled returns it without asking anyone again.
     */
    private boolean cancelled = false;
    List<ProgressListener> listeners = new ArrayList<>();
    private ShopResourcePackageV2 resourcePackage = null;
    /**
     * Wall-clock millis from setStartTime. If left at 0, the elapsed time in onSuccess is far
     * above 2000 and the bar jumps straight to 100.
     */
    private long startTime = 0;

    public AdAwareProgressTracker(ShopResourcePackageV2 pShopResourcePackage, ProgressListener... pListeners) {
        this.adLoader = new ShopAdLoader(AppConfig.getInstance().context);
        this.resourcePackage = pShopResourcePackage;
        // Null listeners are dropped, so the notify loops need no null check for entries added
        // here.
        if (pListeners != null && pListeners.length > 0) {
            for (ProgressListener listener : pListeners) {
                if (listener != null) {
                    this.listeners.add(listener);
                }
            }
        }
    }

    /**
     * Drives the bar from 75 to 100 over remainTime ms on an ease-in-out curve. Each frame first
     * checks isCancelled and stops the animator if it is set. The frame that reaches 100 also
     * reports success, so success arrives at the end of the animation.
     */
    private void animateProgress(long remainTime) {
        ValueAnimator mValueAnimator = ValueAnimator.ofInt(75, 100);
        mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mValueAnimator.setDuration(remainTime);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int progress = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                if (AdAwareProgressTracker.this.isCancelled()) {
                    valueAnimator.cancel();
                    return;
                }
                AdAwareProgressTracker.this.notifyProgress(progress);
                if (progress == 100) {
                    AdAwareProgressTracker.this.notifySuccess();
                }
            }
        });
        mValueAnimator.start();
    }

    private void showAdAndStart() {
        if (this.adLoader != null) {
            this.adLoader.show(this.resourcePackage);
        }
        onStart();
    }

    private void notifyFailed(String errmsg) {
        for (ProgressListener cb : this.listeners) {
            cb.onFailed(errmsg);
        }
    }

    private void notifyStart() {
        for (ProgressListener cb : this.listeners) {
            cb.onStart();
        }
    }

    private void notifySuccess() {
        for (ProgressListener cb : this.listeners) {
            cb.onSuccess();
        }
    }

    private void notifyProgress(int progress) {
        for (ProgressListener cb : this.listeners) {
            cb.onProgress(progress);
        }
    }

    @Override
    public boolean isCancelled() {
        if (this.cancelled) {
            return this.cancelled;
        }
        // Cancellation from the base callback or from any one listener is enough, and the loop
        // stops at the first one found.
        boolean temp = super.isCancelled();
        for (ProgressListener cb : this.listeners) {
            if (cb != null && cb.isCancelled()) {
                temp = true;
                break;
            }
        }
        this.cancelled = temp;
        // Only reached on the first detection, because later calls return at the top, so the ad is
        // shown at most once per tracker.
        if (this.cancelled) {
            showAdAndStart();
        }
        return this.cancelled;
    }

    @Override
    public void onStart() {
        notifyStart();
    }

    @Override
    public void onFailed(String errmsg) {
        notifyFailed(errmsg);
    }

    /** With ads enabled, the last quarter of the progress is stretched so it takes at least two seconds overall. */
    @Override
    public void onSuccess() {
        if (this.adMode == 2) {
            notifySuccess();
        } else if (!isCancelled()) {
            notifyProgress(75);
            // Despite its name, remainTime holds the elapsed time. With startTime 1000 and now
            // 2200 it is 1200, so the animation runs for the remaining 800 ms; at 2000 or more the
            // bar jumps to 100 at once.
            long remainTime = System.currentTimeMillis() - this.startTime;
            if (remainTime >= 2000) {
                notifyProgress(100);
                notifySuccess();
                return;
            }
            animateProgress(2000 - remainTime);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (this.adMode == 2) {
            notifyProgress(progress);
        } else if (!isCancelled()) {
            // Scales progress into the first three quarters: 40 becomes 30 and 100 becomes 75,
            // leaving 75–100 to onSuccess. Updates after cancellation are dropped.
            notifyProgress((progress * 75) / 100);
        }
    }

    public void enableAd(boolean enable) {
        this.adMode = enable ? 1 : 2;
        if (CommonUtil.DEBUG) {
            Log.e("asmith", "enableAd = " + enable);
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
