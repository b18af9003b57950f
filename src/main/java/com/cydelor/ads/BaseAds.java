package com.cydelor.ads;

/**
 * An ad slot that requests its ad from the configured sources.
 */
public abstract class BaseAds {

    protected abstract void requestAd();

    /** Starts the slot's request; callers hand the slot over to its sources with this call. */
    public void release() {
        requestAd();
    }
}
