// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGImageItem {
    private final String imageUrl;
    public PAGImageItem(String imageUrl) { this.imageUrl = imageUrl; }
    public String getImageUrl() { return imageUrl; }
}
