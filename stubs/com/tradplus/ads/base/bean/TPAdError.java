// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.base.bean;

/** a() is the error code, b() its message (the callers' method names). */
public class TPAdError {
    private final int code;
    private final String msg;
    public TPAdError(int code, String msg) { this.code = code; this.msg = msg; }
    public static TPAdError noFill() { return new TPAdError(-1, "no fill"); }
    public int a() { return code; }
    public String b() { return msg; }
}
