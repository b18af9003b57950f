// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public interface NewInterstitialListener {
    void onLoadCampaignSuccess(MBridgeIds ids);
    void onResourceLoadSuccess(MBridgeIds ids);
    void onResourceLoadFail(MBridgeIds ids, String msg);
    void onAdShow(MBridgeIds ids);
    void onAdClose(MBridgeIds ids, RewardInfo info);
    void onShowFail(MBridgeIds ids, String msg);
    void onAdClicked(MBridgeIds ids);
    void onVideoComplete(MBridgeIds ids);
    void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo info);
    void onEndcardShow(MBridgeIds ids);
}
