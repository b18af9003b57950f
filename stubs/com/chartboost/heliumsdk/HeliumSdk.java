// A stand-in for the Chartboost Helium SDK (not served here): nothing loads, nothing is sent.
package com.chartboost.heliumsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class HeliumSdk {
    private HeliumSdk() {}
    public static void setDebugMode(boolean on) {}
    public static void setSubjectToGDPR(boolean on) {}
    public static void setUserHasGivenConsent(boolean consent) {}
    public static void setSubjectToCoppa(boolean on) {}
    public static void setCCPAConsent(boolean consent) {}
    /** Starts at once, on the main thread, with no error. */
    public static void start(Context context, String appId, String appSignature, HeliumSdkListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.didInitialize(null));
    }
    public interface HeliumSdkListener {
        void didInitialize(Error error);
    }
    /** Reports no fill to a load listener on the main thread. */
    public static void noFill(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
