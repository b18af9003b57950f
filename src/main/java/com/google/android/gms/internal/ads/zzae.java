/*
 * Checked exception that may carry a zzp error code and a long value; only the zzp constructor
 * sets the code, and the others leave it null.
 */
package com.google.android.gms.internal.ads;

public class zzae extends Exception {
    private long zzad;
    private final zzp zzbj;

    public zzae(zzp errorCode) {
        this.zzbj = errorCode;
    }

    public zzae(Throwable th) {
        super(th);
        this.zzbj = null;
    }

    public zzae(String str) {
        super(str);
        this.zzbj = null;
    }

    public zzae() {
        this.zzbj = null;
    }

    /**
     * Package-private setter for the long value, which no constructor sets.
     */
    final void zza(long value) {
        this.zzad = value;
    }
}
