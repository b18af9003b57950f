/*
 * Gives other names for BitmapUtils' picture helpers, and each method forwards its arguments
 * unchanged. The path and Uri decoders return a power-of-two sampled bitmap, or null when the
 * picture cannot be read. The bounds calls give a 0x0 rect for an unreadable file.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Picture decoding, bounds and saving, as BitmapUtils does them.
 */
public class BitmapUtil {

    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        return BitmapUtils.decodeSampledBitmap(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeBitmap(Uri uri, Context context, int maxWidth, int maxHeight) {
        return BitmapUtils.decodeBitmap(uri, context, maxWidth, maxHeight);
    }

    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
        return BitmapUtils.decodeSampledBitmap(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) {
        return BitmapUtils.decodeSampledBitmap(path, maxWidth, maxHeight);
    }

    public static Rect decodeBounds(String path) {
        return BitmapUtils.decodeBounds(path);
    }

    public static Rect getImageBounds(String path) {
        return BitmapUtils.decodeBounds(path);
    }

    /**
     * Both save names pick PNG for a .png path and JPEG at quality 95 otherwise, returning false
     * on null input or a write failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return BitmapUtils.saveBitmap(bitmap, path);
    }

    public static boolean saveToFile(Bitmap bitmap, String path) {
        return BitmapUtils.saveBitmap(bitmap, path);
    }
}
