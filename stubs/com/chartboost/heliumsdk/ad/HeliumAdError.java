// A stand-in for the Chartboost Helium SDK (not served here): nothing loads, nothing is sent.
package com.chartboost.heliumsdk.ad;

public class HeliumAdError {
    private final int code;
    private final String message;
    public HeliumAdError(int code, String message) { this.code = code; this.message = message; }
    public static HeliumAdError noFill() { return new HeliumAdError(-1, "no fill"); }
    public int getCode() { return code; }
    public String getMessage() { return message; }
}
