package com.facebook.ads;

/**
 * A stand-in for Facebook Audience Network's Ad (the SDK is not served here).
 */
public interface Ad {
    String getPlacementId();

    void destroy();
}
