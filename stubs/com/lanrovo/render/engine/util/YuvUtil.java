// A stand-in for the native/GL render engine's YUV helpers.
package com.lanrovo.render.engine.util;

import android.graphics.Bitmap;

public final class YuvUtil {
    private YuvUtil() {
    }

    /** An NV21 frame as an ARGB bitmap. */
    public static Bitmap dumpNv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yy = (nv21[y * width + x] & 0xff) - 16;
                // After the Y plane, each 2x2 block shares one V,U pair; x & ~1 gives the pair's
                // even column.
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int c = 1192 * Math.max(yy, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }
}
