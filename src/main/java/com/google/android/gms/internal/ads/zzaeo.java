/*
 * Fills a logging proto extension with values captured at construction. The initiater id goes into
 * the ad section, the app identifier and version go into the application section, and the event id
 * is set on the extension itself.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.clearcut.AdMobClearcutLogger;
import com.google.android.gms.ads.internal.clearcut.nano.GmaSdk;

final class zzaeo implements AdMobClearcutLogger.ProtoModifier {
    private final String zzcws;
    private final int zzdok;
    private final String zzfji;
    private final GmaSdk.Version zzfjh;

    zzaeo(int initiater, String appIdentifier, GmaSdk.Version version, String eventId) {
        this.zzdok = initiater;
        this.zzcws = appIdentifier;
        this.zzfjh = version;
        this.zzfji = eventId;
    }

    @Override
    public final void modify(GmaSdk.GmaSdkExtension gmaSdkExtension) {
        int initiater = this.zzdok;
        String appIdentifier = this.zzcws;
        GmaSdk.Version version = this.zzfjh;
        String eventId = this.zzfji;
        // Writes into the nested ad and application messages without creating them, so the
        // extension passed in must already hold both of them.
        gmaSdkExtension.ad.adInitiater = initiater;
        GmaSdk.Application application = gmaSdkExtension.application;
        application.appIdentifier = appIdentifier;
        application.versionCode = version;
        gmaSdkExtension.eventId = eventId;
    }
}
