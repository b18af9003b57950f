package com.cydelor.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtil {
    private static final String TAG = "ImageUtil";
    private static final String CACHE_DIR = "crop";

    private ImageUtil() {
    }

    /** Rotates by degrees, then mirrors the turned picture (x: left-right, y: top-bottom); null when source is unusable. */
    public static Bitmap transform(Bitmap source, float degrees, boolean mirrorX, boolean mirrorY) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(mirrorX ? -1f : 1f, mirrorY ? -1f : 1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** The part of source inside rect (clamped to the bitmap); null when nothing is left. */
    public static Bitmap cropBitmap(Bitmap source, RectF rect) {
        if (source == null || source.isRecycled() || rect == null) {
            return null;
        }
        Rect r = new Rect(Math.round(rect.left), Math.round(rect.top),
                Math.round(rect.right), Math.round(rect.bottom));
        if (!r.intersect(0, 0, source.getWidth(), source.getHeight()) || r.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
    }

    /** Writes bitmap into the crop cache as fileName and returns the key that getImageFile reads. */
    public static String saveToCache(Context context, Bitmap bitmap, String fileName, int quality) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        Bitmap.CompressFormat format = fileName != null && fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return write(bitmap, new File(dir, fileName), format, quality) ? fileName : null;
    }

    /** The cached file for key, or null when it is not there. */
    public static File getImageFile(Context context, String key) {
        if (key == null) {
            return null;
        }
        File file = new File(new File(context.getCacheDir(), CACHE_DIR), key);
        return file.isFile() ? file : null;
    }

    /** Saves bitmap as a new file of format ("png", else JPEG) and returns its path, or null. */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, String format, int quality) {
        boolean png = "png".equalsIgnoreCase(format);
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        return write(bitmap, file, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality)
                ? file.getAbsolutePath() : null;
    }

    public static File toFile(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    private static boolean write(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.w(TAG, "save failed: " + file, e);
            return false;
        }
    }
}
