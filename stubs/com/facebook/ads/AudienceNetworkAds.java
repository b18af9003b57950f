// A stand-in for Meta Audience Network's initializer (the SDK is not served here): never initialized.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}
    public static boolean isInitialized(Context context) { return false; }
}
