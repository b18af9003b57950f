// A stand-in for the Chartboost Helium SDK (not served here): nothing loads, nothing is sent.
package com.chartboost.heliumsdk.ad;

import java.util.HashMap;

public interface HeliumBannerAdListener {
    void didCache(String placementName, HeliumAdError error);
    void didClick(String placementName, HeliumAdError error);
    void didRecordImpression(String placementName);
    void didReceiveWinningBid(String placementName, HashMap<String, String> bidInfo);
    
}
