/*
 * Listens for media view events on a custom-template ad's video view. Touches are ignored, and
 * each click is reported to the ad held by zzaej as a click on the "_videoMediaView" asset.
 */
package com.google.android.gms.internal.ads;

import android.view.MotionEvent;

import com.google.android.gms.ads.internal.formats.MediaViewEventListener;

final class zzaek implements MediaViewEventListener {
    private final zzaej zzfht;

    zzaek(zzaej customTemplateAd) {
        this.zzfht = customTemplateAd;
    }

    @Override
    public final void onMediaViewTouch(MotionEvent motionEvent) {
    }

    @Override
    public final void onMediaViewClick() {
        this.zzfht.zzfeu.performClickForCustomTemplate("_videoMediaView");
    }
}
