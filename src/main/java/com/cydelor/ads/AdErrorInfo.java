/*
 * Describes why an interstitial slot could not load as a fixed code and a message, with three
 * shared instances for common causes.
 */
package com.cydelor.ads;

/**
 * Why an interstitial slot could not load.
 */
public class AdErrorInfo {

    public static final AdErrorInfo NO_NETWORK = new AdErrorInfo(1, "no network");
    public static final AdErrorInfo LOAD_NOT_ALLOWED = new AdErrorInfo(2, "load not allowed");
    public static final AdErrorInfo CREATE_AD_FAILED = new AdErrorInfo(3, "create ad failed");

    /**
     * Both fields are final, so the shared constants cannot be changed by code that receives them.
     */
    public final int code;
    public final String message;

    public AdErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdErrorInfo{code=" + code + ", message=" + message + "}";
    }
}
