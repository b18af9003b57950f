/*
 * Supplies a zzafh built from the three render event codes, through one shared instance returned
 * by zzaab's sibling method zzaaa().
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.clearcut.AdmobProtoEnums;

public final class zzaev implements zzbda {
    private static final zzaev zzfjm = new zzaev();

    public static zzaev zzaaa() {
        return zzfjm;
    }

    @Override
    public final Object get() {
        // The codes are passed in will, did, failed order, matching zzaeu. Each get() builds a new
        // zzafh.
        return (zzafh) zzbdg.zza(new zzafh(AdmobProtoEnums.AdmobSdkEventCode.EventCode.REQUEST_WILL_RENDER, AdmobProtoEnums.AdmobSdkEventCode.EventCode.REQUEST_DID_RENDER, AdmobProtoEnums.AdmobSdkEventCode.EventCode.REQUEST_FAILED_TO_RENDER), "Cannot return null from a non-@Nullable @Provides method");
    }
}
