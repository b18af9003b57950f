// A stand-in for the Digital Turbine (Fyber Marketplace) SDK (not served here): nothing loads, nothing is sent.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    private final String spotId;
    public InneractiveAdRequest(String spotId) { this.spotId = spotId; }
    public String getSpotId() { return spotId; }
}
