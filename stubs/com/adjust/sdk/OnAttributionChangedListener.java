// A stand-in for an Adjust callback (see Adjust.java).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution data);
}
