// A stand-in for Google Mobile Ads (the SDK is not served here): nothing loads, nothing is sent.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static final int NATIVE_MEDIA_ASPECT_RATIO_ANY = 1;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT = 3;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_SQUARE = 4;
    private final int mediaAspectRatio;
    private final int adChoicesPlacement;
    private NativeAdOptions(Builder b) { mediaAspectRatio = b.mediaAspectRatio; adChoicesPlacement = b.adChoicesPlacement; }
    public int getMediaAspectRatio() { return mediaAspectRatio; }
    public int getAdChoicesPlacement() { return adChoicesPlacement; }
    public static final class Builder {
        private int mediaAspectRatio = NATIVE_MEDIA_ASPECT_RATIO_ANY;
        private int adChoicesPlacement = 1;
        public Builder setMediaAspectRatio(int v) { mediaAspectRatio = v; return this; }
        public Builder setAdChoicesPlacement(int v) { adChoicesPlacement = v; return this; }
        public NativeAdOptions build() { return new NativeAdOptions(this); }
    }
}
