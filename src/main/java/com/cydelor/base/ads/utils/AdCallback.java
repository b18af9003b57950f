package com.cydelor.base.ads.utils;

import com.cydelor.plutussdk.channel.AdUnit;
import com.cydelor.plutussdk.scene.AdScene;

/**
 * Told what happens to the ad a scene shows. The scene hands over its ad unit on each status
 * change; the unit's status is turned into these calls, and a listener overrides the ones it needs.
 */
public interface AdCallback extends AdScene.UnitCallback {

    @Override
    default void onUnit(AdScene scene, String id, AdUnit ad) {
        switch (ad.getStatus()) {
            case Shown:
                onAdShown();
                break;
            case ShowFailed:
                onAdFailed();
                onAdShowFailed();
                break;
            case Clicked:
                onAdClicked();
                break;
            case Rewarded:
                onRewarded();
                break;
            case Closed:
                onAdClosed();
                break;
            default:
                break;
        }
    }

    default void onAdShown() {
    }

    default void onAdClosed() {
    }

    default void onAdFailed() {
    }

    default void onAdShowFailed() {
    }

    default void onAdClicked() {
    }

    default void onRewarded() {
    }
}
