// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String placementId;
    private final String unitId;
    public MBridgeIds(String placementId, String unitId) { this.placementId = placementId; this.unitId = unitId; }
    public String getPlacementId() { return placementId; }
    public String getUnitId() { return unitId; }
}
