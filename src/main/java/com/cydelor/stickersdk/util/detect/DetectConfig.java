package com.cydelor.stickersdk.util.detect;

/** Which face detector's landmark layout the stickers read: the ulsee one, or the legacy one. */
public final class DetectConfig {
    private static volatile boolean ulseeEnabled;

    private DetectConfig() {
    }

    public static boolean isUlseeEnabled() {
        return ulseeEnabled;
    }

    public static void setUlseeEnabled(boolean enabled) {
        ulseeEnabled = enabled;
    }
}
