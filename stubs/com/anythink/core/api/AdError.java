// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;
    public AdError(String code, String desc) { this.code = code; this.desc = desc; }
    public static AdError noFill() { return new AdError("4001", "no fill"); }
    public String getCode() { return code; }
    public String getDesc() { return desc; }
    public String getFullErrorInfo() { return "code:" + code + ", desc:" + desc; }
    public void printStackTrace() {}
}
