// A stand-in for Google Mobile Ads (the SDK is not served here): nothing loads, nothing is sent.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
    private final Map<String, AdapterStatus> map;
    public InitializationStatus(Map<String, AdapterStatus> map) { this.map = map; }
    public Map<String, AdapterStatus> getAdapterStatusMap() { return map; }
}
