package com.cydelor.base.ads.utils;

import com.cydelor.plutussdk.channel.AdUnit;
import com.cydelor.plutussdk.scene.AdScene;

/** An AdCallback that is also told when the scene's ad has loaded and shows in its place. */
public interface AdLoadedCallback extends AdCallback {

    @Override
    default void onUnit(AdScene scene, String id, AdUnit ad) {
        if (ad.getStatus() == AdUnit.Status.Shown) {
            onAdLoaded();
        }
        AdCallback.super.onUnit(scene, id, ad);
    }

    default void onAdLoaded() {
    }
}
