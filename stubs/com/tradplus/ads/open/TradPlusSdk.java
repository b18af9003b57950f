// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TradPlusSdk {
    private static boolean init;
    private TradPlusSdk() {}
    public static boolean getIsInit() { return init; }
    public static void initSdk(Context context, String appId) { init = true; }
    /** Reports no fill to a load listener on the main thread. */
    public static void noFill(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
