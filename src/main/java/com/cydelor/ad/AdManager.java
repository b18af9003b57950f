package com.cydelor.ad;

import android.util.SparseArray;

import com.cydelor.ad.nativead.NativeViewBinder;
import com.cydelor.ad.util.AdLog;

/**
 * Placements of the display ads (534 is the start-up placement): each has at most one listener
 * and the views its native ad is bound to. Loading goes through NativeAdManager; an ad counts as
 * there once NativeAdManager has bound one into the placement's views.
 */
public class AdManager {

    private static volatile AdManager instance;

    private final SparseArray<AdUtil.AdListener> listeners = new SparseArray<>();

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public synchronized boolean hasAd(int placement) {
        return NativeAdManager.getInstance().isShowing(placement);
    }

    /** Null detaches the placement's listener. */
    public synchronized void setAdListener(int placement, AdUtil.AdListener listener) {
        if (listener == null) {
            listeners.remove(placement);
        } else {
            listeners.put(placement, listener);
        }
    }

    public synchronized AdUtil.AdListener getAdListener(int placement) {
        return listeners.get(placement);
    }

    /**
     * Binds the placement's native ad into the given views; the listener hears when one is
     * loaded and when it is clicked.
     */
    public void showAd(int placement, NativeViewBinder binder, AdUtil.NativeAdListener listener) {
        setAdListener(placement, listener);
        NativeAdManager.getInstance().show(binder, placement, new AdUtil.NativeAdListener() {
            @Override
            public void onAdLoaded() {
                AdUtil.AdListener l = getAdListener(placement);
                if (l != null) {
                    l.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                AdUtil.AdListener l = getAdListener(placement);
                if (l != null) {
                    l.onAdClicked();
                }
            }
        });
    }

    /** The placement's ad is done with (skipped or closed): its views and listener are let go. */
    public void release(int placement, String reason) {
        AdLog.debug("placement %d released: %s", placement, reason);
        setAdListener(placement, null);
        NativeAdManager.getInstance().dismiss(placement);
    }
}
