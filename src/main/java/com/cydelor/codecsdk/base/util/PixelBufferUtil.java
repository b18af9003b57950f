/*
 * Turns a bitmap's ARGB pixels into one I420 byte array with BT.601 integer formulas, taking
 * chroma from the top-left pixel of each 2×2 block; alpha is ignored.
 */
package com.cydelor.codecsdk.base.util;

import android.graphics.Bitmap;

/** Pixel format conversions for the encoders. */
public final class PixelBufferUtil {
    private PixelBufferUtil() {
    }

    /** The bitmap as planar YUV 4:2:0 (I420, BT.601): the Y plane, then U and V at half size. */
    public static byte[] bitmapToYUV420p(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        // Chroma sizes round up, so odd edges keep a sample: a 5×3 bitmap gives 3×2 chroma planes
        // and 15 + 2·6 = 27 bytes.
        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        byte[] out = new byte[w * h + 2 * cw * ch];
        int uBase = w * h;
        int vBase = uBase + cw * ch;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Studio range: black gives 16, while white gives ((66+129+25)·255 + 128) >> 8 =
                // 219, plus 16, which is 235.
                out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int i = (y / 2) * cw + x / 2;
                    out[uBase + i] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[vBase + i] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }
}
