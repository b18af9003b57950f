// A stand-in for the Digital Turbine (Fyber Marketplace) SDK (not served here): nothing loads, nothing is sent.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InneractiveAdManager {
    private InneractiveAdManager() {}
    public static void setLogLevel(int level) {}
    /** Completes at once, on the main thread. */
    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
            listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY));
    }
}
