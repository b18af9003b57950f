// A stand-in for Google Mobile Ads (the SDK is not served here): nothing loads, nothing is sent.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers every load with no fill, on the main thread, as the SDK would. */
public final class NoFill {
    private NoFill() {}
    public static LoadAdError error() { return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."); }
    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
