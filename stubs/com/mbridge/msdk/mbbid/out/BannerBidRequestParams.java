// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.mbbid.out;

public class BannerBidRequestParams {
    private final String placementId, unitId;
    private final int width, height;
    public BannerBidRequestParams(String placementId, String unitId, int width, int height) {
        this.placementId = placementId; this.unitId = unitId; this.width = width; this.height = height;
    }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
