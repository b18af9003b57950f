// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ATSDK {
    private ATSDK() {}
    public static void setNetworkLogDebug(boolean on) {}
    public static void integrationChecking(Context context) {}
    public static void init(Context context, String appId, String appKey) {}
    /** Reports no fill to a load callback on the main thread. */
    public static void noFill(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
