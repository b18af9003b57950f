package com.cydelor.imagetool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.nio.ByteBuffer;

/**
 * Fills ARGB_8888 bitmaps from raw frames: RGBA bytes (as read back from a texture or a decoder)
 * and NV21 camera frames.
 */
public class BitmapTool {

    /** Flag bit: the source rows run bottom-up (OpenGL read-back), so the picture is flipped. */
    public static final int FLAG_FLIP_VERTICAL = 0x1;

    public static void copyToBitmap(Bitmap bitmap, byte[] rgba) {
        setRgbaPixels(bitmap, rgba);
    }

    public static void copyToBitmap(Bitmap bitmap, ByteBuffer rgba) {
        setRgbaPixels(bitmap, rgba);
    }

    public static void setRgbaPixels(Bitmap bitmap, byte[] rgba) {
        if (bitmap == null || rgba == null) {
            return;
        }
        setRgbaPixels(bitmap, ByteBuffer.wrap(rgba));
    }

    /** Copies width x height RGBA pixels into the bitmap; a short buffer leaves the bitmap as it was. */
    public static void setRgbaPixels(Bitmap bitmap, ByteBuffer rgba) {
        if (bitmap == null || rgba == null) {
            return;
        }
        ByteBuffer src = rgba.duplicate();
        src.rewind();
        if (src.remaining() < bitmap.getByteCount()) {
            return;
        }
        bitmap.copyPixelsFromBuffer(src);
    }

    /** Draws src into dst, scaled to fit; FLAG_FLIP_VERTICAL turns it upside down. */
    public static void setBitmapPixels(Bitmap dst, Bitmap src, int flags) {
        if (dst == null || src == null) {
            return;
        }
        Matrix m = new Matrix();
        m.setScale((float) dst.getWidth() / src.getWidth(), (float) dst.getHeight() / src.getHeight());
        if ((flags & FLAG_FLIP_VERTICAL) != 0) {
            m.postScale(1f, -1f, 0f, dst.getHeight() / 2f);
        }
        new Canvas(dst).drawBitmap(src, m, null);
    }

    public static void setBitmapPixels(Bitmap dst, byte[] rgba, int flags) {
        if (rgba != null) {
            setBitmapPixels(dst, ByteBuffer.wrap(rgba), flags);
        }
    }

    public static void setBitmapPixels(Bitmap dst, ByteBuffer rgba, int flags) {
        if (dst == null || rgba == null) {
            return;
        }
        Bitmap tmp = Bitmap.createBitmap(dst.getWidth(), dst.getHeight(), Bitmap.Config.ARGB_8888);
        setRgbaPixels(tmp, rgba);
        setBitmapPixels(dst, tmp, flags);
        tmp.recycle();
    }

    /** Converts an NV21 frame of the bitmap's size to ARGB (BT.601). */
    public static void setNv21Pixels(Bitmap bitmap, byte[] nv21) {
        if (bitmap == null || nv21 == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int frame = w * h;
        if (nv21.length < frame + frame / 2) {
            return;
        }
        int[] argb = new int[frame];
        for (int y = 0; y < h; y++) {
            int uvRow = frame + (y >> 1) * w;
            for (int x = 0; x < w; x++) {
                int Y = (nv21[y * w + x] & 0xff) - 16;
                if (Y < 0) {
                    Y = 0;
                }
                int uvIndex = uvRow + (x & ~1);
                int V = (nv21[uvIndex] & 0xff) - 128;
                int U = (nv21[uvIndex + 1] & 0xff) - 128;
                int r = clamp((1192 * Y + 1634 * V) >> 10);
                int g = clamp((1192 * Y - 833 * V - 400 * U) >> 10);
                int b = clamp((1192 * Y + 2066 * U) >> 10);
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
