// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerRequest {
    private final PAGBannerSize size;
    public PAGBannerRequest(PAGBannerSize size) { this.size = size; }
    public PAGBannerSize getAdSize() { return size; }
}
