/*
 * Exposes a native custom-template ad through the INativeCustomTemplateAd binder interface. Asset
 * names, images, text, the template id and the video controller are read from NativeAdAssets,
 * while clicks, impressions and destroy are forwarded to the InternalNativeAd. Video rendering
 * goes through the NativeAdViewPopulator. A zzaek listener is attached to the assets' video web
 * view only after rendering succeeds, and it reports media view clicks back to the ad as template
 * clicks.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.view.ViewGroup;

import b.b.g;

import com.google.android.gms.ads.internal.client.IVideoController;
import com.google.android.gms.ads.internal.formats.InternalNativeAdImage;
import com.google.android.gms.ads.internal.formats.client.INativeAdImage;
import com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd;
import com.google.android.gms.ads.nonagon.ad.nativead.InternalNativeAd;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdAssets;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdViewPopulator;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.Arrays;
import java.util.List;

public final class zzaej extends INativeCustomTemplateAd.zza {
    private final NativeAdViewPopulator zzfhs;
    private final Context zzabe;
    /**
     * Kept package-private so that the zzaek listener created in renderVideoInMediaView can reach
     * the ad and report media view clicks on it.
     */
    final InternalNativeAd zzfeu;
    private final NativeAdAssets zzfcc;

    public zzaej(Context context, NativeAdAssets nativeAdAssets, NativeAdViewPopulator adViewPopulator, InternalNativeAd internalNativeAd) {
        this.zzabe = context;
        this.zzfcc = nativeAdAssets;
        this.zzfhs = adViewPopulator;
        this.zzfeu = internalNativeAd;
    }

    @Override
    public final void destroy() {
        this.zzfeu.destroy();
    }

    @Override
    public final IObjectWrapper getApplicationContext() {
        return ObjectWrapper.wrap(this.zzabe);
    }

    @Override
    public final IObjectWrapper getWrappedNativeAdEngine() {
        // Unlike the unified ad wrapper zzaem, this wrapper does not expose its engine, so callers
        // always get null.
        return null;
    }

    @Override
    public final List<String> getAvailableAssetNames() {
        g<String, InternalNativeAdImage> simpleArrayMap = this.zzfcc.getImageAssets();
        g<String, String> simpleArrayMap2 = this.zzfcc.getStringAssets();
        // The array is sized to hold every key of both maps. For example, 2 image assets and 3
        // string assets give a 5-entry array, filled at indices 0-1 and then 2-4.
        String[] strArr = new String[(simpleArrayMap.size() + simpleArrayMap2.size())];
        int i = 0;
        int i2 = 0;
        // image asset names first, then string asset names
        for (int i3 = 0; i3 < simpleArrayMap.size(); i3++) {
            strArr[i2] = simpleArrayMap.keyAt(i3);
            i2++;
        }
        // i2 continues from where the image loop stopped, so string names follow image names with
        // no gap and no overwrite.
        while (i < simpleArrayMap2.size()) {
            strArr[i2] = simpleArrayMap2.keyAt(i);
            i++;
            i2++;
        }
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove names.
        return Arrays.asList(strArr);
    }

    @Override
    public final String getCustomTemplateId() {
        return this.zzfcc.getCustomTemplateId();
    }

    @Override
    public final INativeAdImage getImage(String str) {
        // Only the image map is searched here; text assets are looked up separately in the string
        // map by getText.
        return (INativeAdImage) this.zzfcc.getImageAssets().get(str);
    }

    @Override
    public final String getText(String str) {
        return (String) this.zzfcc.getStringAssets().get(str);
    }

    @Override
    public final IVideoController getVideoController() {
        return this.zzfcc.getVideoController();
    }

    @Override
    public final void performClick(String str) {
        this.zzfeu.performClickForCustomTemplate(str);
    }

    @Override
    public final void recordImpression() {
        this.zzfeu.recordImpressionForCustomTemplate();
    }

    @Override
    public final boolean renderVideoInMediaView(IObjectWrapper iObjectWrapper) {
        Object unwrap = ObjectWrapper.unwrap(iObjectWrapper);
        // Anything behind the wrapper that is not a ViewGroup is refused with false before the
        // populator is called.
        if (!(unwrap instanceof ViewGroup)) {
            return false;
        }
        // If the populator cannot render, no listener is attached, so media view clicks are not
        // reported for this attempt.
        if (!this.zzfhs.renderVideoInMediaView((ViewGroup) unwrap)) {
            return false;
        }
        // A new zzaek is attached on each successful render, replacing any earlier listener set
        // through this call.
        this.zzfcc.getVideoWebView().setNativeMediaViewEventListener(new zzaek(this));
        return true;
    }
}
