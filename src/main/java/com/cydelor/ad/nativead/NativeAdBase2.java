/*
 * Abstract base for one native ad source. It holds the context, the source key, its optional
 * server config and the event listener, and subclasses supply loading, rendering and the text and
 * view accessors. The loader reads and writes loadFinished to track sync requests. Two instances
 * are equal when they have the same runtime class and their key fields refer to the same object,
 * both null included.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.server.AdItem;
import com.cydelor.adcore.AdEventListener2;
import com.cydelor.adcore.AdViewCallback;

public abstract class NativeAdBase2 implements AdViewCallback {

    protected Context context = null;
    protected String key = null;
    /**
     * Stays null when the (Context, String) constructor is used.
     */
    protected AdItem.AdInfo adInfo = null;
    /**
     * The loader sets this when a sync request fails or its level is skipped (switch closed or
     * over the limit), and clears it when the level is requested again. It stays false on
     * success.
     */
    protected boolean loadFinished = false;
    /**
     * The loader sets this before calling load; subclasses report load, show, click and error
     * events through it.
     */
    protected AdEventListener2 listener = null;

    public void setListener(AdEventListener2 listener) {
        this.listener = listener;
    }

    public NativeAdBase2(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public abstract void load();

    public abstract boolean isLoaded();

    public abstract void render(NativeViewHolder viewHolder);

    public abstract String getPlatformName();

    public abstract void release();

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /**
     * Does nothing by default. The loader passes the root view's width here just before it
     * renders.
     */
    public void setLevel(int levelCount) {
    }

    public abstract View getMediaView();

    public abstract View getIconView();

    /**
     * Subclasses override this when their ad is video; the base always answers false.
     */
    public boolean isVideoAd() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        NativeAdBase2 that = (NativeAdBase2) obj;
        // This compares references, so the keys must be the same String object, or both null, for
        // two ads to be equal.
        if (this.key == that.key) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals, because keys that are the same object always give the same
        // hash.
        return key == null ? 0 : key.hashCode();
    }

    /**
     * adInfo must be non-null, since its advertiseKey is read and becomes this ad's key.
     */
    public NativeAdBase2(Context context, AdItem.AdInfo adInfo) {
        this.context = context;
        this.key = adInfo.advertiseKey;
        this.adInfo = adInfo;
    }
}
