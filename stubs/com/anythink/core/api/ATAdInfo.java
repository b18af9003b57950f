// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.core.api;

public class ATAdInfo {
    private final double ecpm;
    private final String networkType;
    public ATAdInfo(double ecpm, String networkType) { this.ecpm = ecpm; this.networkType = networkType; }
    public double getEcpm() { return ecpm; }
    public String getAdNetworkType() { return networkType; }
}
