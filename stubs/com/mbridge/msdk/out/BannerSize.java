// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.out;

public class BannerSize {
    private final int type, width, height;
    public BannerSize(int type, int width, int height) { this.type = type; this.width = width; this.height = height; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
