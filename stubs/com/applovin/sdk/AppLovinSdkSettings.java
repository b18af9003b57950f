// A stand-in for AppLovin MAX (the SDK is not served here): nothing loads, nothing is sent.
package com.applovin.sdk;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> extras = new HashMap<>();
    private boolean verbose;
    public AppLovinSdkSettings(Context context) {}
    public void setExtraParameter(String key, String value) { extras.put(key, value); }
    public Map<String, String> getExtraParameters() { return extras; }
    public void setVerboseLogging(boolean on) { verbose = on; }
    public boolean isVerboseLoggingEnabled() { return verbose; }
}
