// A stand-in for Google Mobile Ads (the SDK is not served here): nothing loads, nothing is sent.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    private PublisherAdRequest() {}
    public static class Builder {
        public PublisherAdRequest build() { return new PublisherAdRequest(); }
    }
}
