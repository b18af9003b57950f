package com.cydelor.colorspacelib;

import android.graphics.Bitmap;
import android.graphics.Point;

/** Converts bitmaps to YUV frames. */
public final class ColorSpaceConvert {
    private ColorSpaceConvert() {
    }

    /**
     * The bitmap as an NV21 frame; width and height are cut to even numbers and written to size.
     * type 1 asks for NV21 (the only type the callers use).
     */
    public static byte[] convertBitmap(Bitmap bitmap, Point size, int type) {
        int w = bitmap.getWidth() & ~1;
        int h = bitmap.getHeight() & ~1;
        size.set(w, h);
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = w * h + (y >> 1) * w + x;
                    out[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }
}
