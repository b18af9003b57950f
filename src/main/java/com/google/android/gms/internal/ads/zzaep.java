/*
 * Builds an AdMobClearcutLogger for the injected Context and registers a zzaeo modifier on it. The
 * modifier carries the app identifier, initiater id and event id, plus a version assembled from
 * the VersionInfoParcel. Each get() call creates a new logger.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.clearcut.AdMobClearcutLogger;
import com.google.android.gms.ads.internal.clearcut.ClearcutLoggerProvider;
import com.google.android.gms.ads.internal.clearcut.nano.GmaSdk;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

public final class zzaep implements zzbda {
    private final zzbdm<String> zzfjj;
    private final zzbdm<Context> zzedc;
    private final zzbdm<String> zzfjk;
    private final zzbdm<Integer> zzewg;
    private final zzbdm<VersionInfoParcel> zzezn;

    private zzaep(zzbdm<Context> context, zzbdm<String> appIdentifier, zzbdm<VersionInfoParcel> versionInfo, zzbdm<Integer> initiaterId, zzbdm<String> eventId) {
        this.zzedc = context;
        this.zzfjj = appIdentifier;
        this.zzezn = versionInfo;
        this.zzewg = initiaterId;
        this.zzfjk = eventId;
    }

    public static zzaep zze(zzbdm<Context> context, zzbdm<String> appIdentifier, zzbdm<VersionInfoParcel> versionInfo, zzbdm<Integer> initiaterId, zzbdm<String> eventId) {
        return new zzaep(context, appIdentifier, versionInfo, initiaterId, eventId);
    }

    @Override
    public final Object get() {
        Context context = this.zzedc.get();
        String appIdentifier = this.zzfjj.get();
        VersionInfoParcel versionInfoParcel = this.zzezn.get();
        // intValue() unboxes the injected Integer, so a null from that holder would throw a
        // NullPointerException here.
        int intValue = this.zzewg.get().intValue();
        String eventId = this.zzfjk.get();
        AdMobClearcutLogger adMobClearcutLogger = new AdMobClearcutLogger(new ClearcutLoggerProvider(context));
        GmaSdk.Version version = new GmaSdk.Version();
        version.major = versionInfoParcel.buddyApkVersion;
        version.minor = versionInfoParcel.clientJarVersion;
        // micro is 0 when isClientJar is true and 2 otherwise. For example, a parcel with
        // buddyApkVersion 5, clientJarVersion 3 and isClientJar false yields major 5, minor 3,
        // micro 2.
        version.micro = !versionInfoParcel.isClientJar ? 2 : 0;
        // The modifier receives the values read above; it does not read the holders again later.
        adMobClearcutLogger.modify(new zzaeo(intValue, appIdentifier, version, eventId));
        // The logger is passed through zzbdg.zza together with a message about non-null provider
        // results before being returned.
        return (AdMobClearcutLogger) zzbdg.zza(adMobClearcutLogger, "Cannot return null from a non-@Nullable @Provides method");
    }
}
