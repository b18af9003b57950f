// A stand-in for the Digital Turbine (Fyber Marketplace) SDK (not served here): nothing loads, nothing is sent.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();
    public static InneractiveAdSpotManager get() { return INSTANCE; }
    public InneractiveAdSpot createSpot() { return new InneractiveAdSpot(); }
}
