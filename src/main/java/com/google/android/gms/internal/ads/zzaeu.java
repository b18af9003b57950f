/*
 * Supplies a zzafh built from the three signal-update event codes, through one shared instance
 * returned by zzzz().
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.clearcut.AdmobProtoEnums;

public final class zzaeu implements zzbda {
    private static final zzaeu zzfjl = new zzaeu();

    public static zzaeu zzzz() {
        return zzfjl;
    }

    @Override
    public final Object get() {
        // The codes are passed in will, did, failed order. Each get() builds a new zzafh even
        // though the factory itself is a single shared instance.
        return (zzafh) zzbdg.zza(new zzafh(AdmobProtoEnums.AdmobSdkEventCode.EventCode.REQUEST_WILL_UPDATE_SIGNALS, AdmobProtoEnums.AdmobSdkEventCode.EventCode.REQUEST_DID_UPDATE_SIGNALS, AdmobProtoEnums.AdmobSdkEventCode.EventCode.REQUEST_FAILED_TO_UPDATE_SIGNALS), "Cannot return null from a non-@Nullable @Provides method");
    }
}
