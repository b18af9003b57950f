package com.cydelor.ad;

import android.util.SparseArray;

import com.cydelor.ad.nativead.NativeViewBinder;
import com.cydelor.ad.util.AdLog;

/**
 * Native ads of the display placements. show() records the views and listener of a placement and
 * asks the ad networks for an ad; no network here fills, so a placement stays without an ad and
 * its views keep their own content. A delivered ad is reported through onAdLoaded.
 */
public class NativeAdManager {

    private static volatile NativeAdManager instance;

    private static final class Slot {
        final NativeViewBinder binder;
        final AdUtil.NativeAdListener listener;
        boolean loaded;

        Slot(NativeViewBinder binder, AdUtil.NativeAdListener listener) {
            this.binder = binder;
            this.listener = listener;
        }
    }

    private final SparseArray<Slot> slots = new SparseArray<>();

    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    public synchronized void show(NativeViewBinder binder, int placement, AdUtil.NativeAdListener listener) {
        if (binder == null) {
            return;
        }
        slots.put(placement, new Slot(binder, listener));
        AdLog.debug("native placement %d: request sent, no network filled it", placement);
    }

    /** An ad network delivered an ad into the placement's views. */
    public void onAdLoaded(int placement) {
        Slot slot;
        synchronized (this) {
            slot = slots.get(placement);
            if (slot == null) {
                return;
            }
            slot.loaded = true;
        }
        if (slot.listener != null) {
            slot.listener.onAdLoaded();
        }
    }

    public synchronized boolean isShowing(int placement) {
        Slot slot = slots.get(placement);
        return slot != null && slot.loaded;
    }

    public synchronized NativeViewBinder getBinder(int placement) {
        Slot slot = slots.get(placement);
        return slot == null ? null : slot.binder;
    }

    public synchronized void dismiss(int placement) {
        slots.remove(placement);
    }
}
