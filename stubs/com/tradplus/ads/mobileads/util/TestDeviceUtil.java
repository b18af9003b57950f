// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.mobileads.util;

public class TestDeviceUtil {
    private static final TestDeviceUtil INSTANCE = new TestDeviceUtil();
    private boolean needTestDevice;
    private String gaid;
    public static TestDeviceUtil getInstance() { return INSTANCE; }
    public void setNeedTestDevice(boolean need, String gaid) { needTestDevice = need; this.gaid = gaid; }
}
