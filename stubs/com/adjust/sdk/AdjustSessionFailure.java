// A stand-in for Adjust's tracking result (see Adjust.java).
package com.adjust.sdk;

public class AdjustSessionFailure {
    public String message;
    public String timestamp;
    public String adid;

    @Override
    public String toString() {
        return "message:" + message + " timestamp:" + timestamp + " adid:" + adid;
    }
}
