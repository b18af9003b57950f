package com.cydelor.ad;

/**
 * Listener types of the display ads, and the reports a screen makes when the user skips or
 * closes a placement's ad.
 */
public class AdUtil {

    /** Hears about the ad of a placement. */
    public interface AdListener {
        void onAdLoaded();

        void onAdClicked();
    }

    /** Hears about a native ad bound into a screen's views. */
    public interface NativeAdListener extends AdListener {
    }

    /** The user skipped the placement's ad: it is released and its listener told nothing more. */
    public static void onAdSkipped(int placement) {
        AdManager.getInstance().release(placement, "skip");
    }

    /** The placement's ad was closed. */
    public static void onAdClosed(int placement) {
        AdManager.getInstance().release(placement, "close");
    }
}
