// A stand-in for the Amazon Publisher Services SDK (not served here): no bids, nothing is sent.
package com.amazon.device.ads;

public class AdError {
    private final String message;
    public AdError(String message) { this.message = message; }
    public String getMessage() { return message; }
}
