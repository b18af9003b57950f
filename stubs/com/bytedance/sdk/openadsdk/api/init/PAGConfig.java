// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    private final String appId;
    private PAGConfig(String appId) { this.appId = appId; }
    public String getAppId() { return appId; }
    public static class Builder {
        private String appId;
        public Builder appId(String id) { appId = id; return this; }
        /**
         * Like the other setters below, it ignores its argument; only appId reaches PAGConfig,
         * unlike Pangle.
         */
        public Builder useTextureView(boolean on) { return this; }
        public Builder debugLog(boolean on) { return this; }
        public Builder setPackageName(String name) { return this; }
        public Builder setGDPRConsent(int consent) { return this; }
        public Builder setChildDirected(int childDirected) { return this; }
        public PAGConfig build() { return new PAGConfig(appId); }
    }
}
