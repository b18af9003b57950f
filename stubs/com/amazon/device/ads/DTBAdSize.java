// A stand-in for the Amazon Publisher Services SDK (not served here): no bids, nothing is sent.
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUuid;
    public DTBAdSize(int width, int height, String slotUuid) { this.width = width; this.height = height; this.slotUuid = slotUuid; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getSlotUUID() { return slotUuid; }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) { super(0, 0, slotUuid); }
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUuid) { super(width, height, slotUuid); }
    }
}
