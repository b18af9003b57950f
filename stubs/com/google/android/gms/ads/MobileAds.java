// A stand-in for Google Mobile Ads (the SDK is not served here): nothing loads, nothing is sent.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;

public final class MobileAds {
    private MobileAds() {}
    public static void initialize(Context context) {}
    /** Completes at once on the main thread, with no mediation adapters. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        NoFill.post(() -> listener.onInitializationComplete(new InitializationStatus(Collections.emptyMap())));
    }
}
