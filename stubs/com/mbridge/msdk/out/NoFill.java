// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;

/** Every load and bid ends without a fill, reported on the main thread. */
public final class NoFill {
    public static final String MESSAGE = "no fill";
    private NoFill() {}
    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
