// A stand-in for the Amazon Publisher Services SDK (not served here): no bids, nothing is sent.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static final AdRegistration INSTANCE = new AdRegistration();
    private AdRegistration() {}
    public static AdRegistration getInstance(String appKey, Context context) { return INSTANCE; }
    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {}
    public static void setMRAIDSupportedVersions(String[] versions) {}
    public static void setMRAIDPolicy(MRAIDPolicy policy) {}
    public static void enableTesting(boolean on) {}
    public static void enableLogging(boolean on) {}
}
