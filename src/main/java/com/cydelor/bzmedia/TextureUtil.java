package com.cydelor.bzmedia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public final class TextureUtil {
    private TextureUtil() {
    }

    /** True when the device reports OpenGL ES 3.0 or newer. */
    public static boolean detectOpenGLES30(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x30000;
    }

    /**
     * Copies the window (x, y, cropWidth, cropHeight) of an NV21 frame of srcWidth x srcHeight into
     * dst (cropWidth * cropHeight * 3 / 2 bytes). x and y are made even so the chroma pairs stay
     * aligned.
     */
    public static void cropYUV(byte[] src, byte[] dst, int srcWidth, int srcHeight, int x, int y,
                               int cropWidth, int cropHeight) {
        x &= ~1;
        y &= ~1;
        if (x < 0 || y < 0 || x + cropWidth > srcWidth || y + cropHeight > srcHeight) {
            throw new IllegalArgumentException("crop window outside the frame");
        }
        for (int row = 0; row < cropHeight; row++) {
            System.arraycopy(src, (y + row) * srcWidth + x, dst, row * cropWidth, cropWidth);
        }
        int srcUv = srcWidth * srcHeight;
        int dstUv = cropWidth * cropHeight;
        for (int row = 0; row < cropHeight / 2; row++) {
            System.arraycopy(src, srcUv + (y / 2 + row) * srcWidth + x, dst, dstUv + row * cropWidth, cropWidth);
        }
    }
}
