// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.out;

public final class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();
    private MBridgeSDKFactory() {}
    public static MBridgeSDK getMBridgeSDK() { return SDK; }
}
