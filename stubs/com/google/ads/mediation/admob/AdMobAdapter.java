// A stand-in for Google Mobile Ads (the SDK is not served here): nothing loads, nothing is sent.
package com.google.ads.mediation.admob;

/** The key under which AdMob's own network extras (npa, rdp) travel in a request. */
public final class AdMobAdapter {
    private AdMobAdapter() {}
}
