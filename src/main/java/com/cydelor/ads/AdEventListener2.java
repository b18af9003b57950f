package com.cydelor.ads;

/**
 * Hears about the ad of a banner view. The banner views take one but report nothing yet.
 */
public interface AdEventListener2 {
}
