/*
 * Crops pictures for Glide: transform scales the source up or down until it covers the target box,
 * then draws it into a pooled bitmap with the top, centre or bottom kept. equals, hashCode and
 * updateDiskCacheKey build Glide's memory and disk cache identity from the three fields, so each
 * distinct setting gets its own cache entries.
 */
package com.cydelor.challenge.widget.transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Scales the image to cover width x height and keeps the top, centre or bottom part of it.
 * A width or height of 0 takes the image's own.
 */
public class CropTransformation extends BitmapTransformation {
    public enum CropType {
        TOP, CENTER, BOTTOM
    }

    private static final String ID = "com.cydelor.challenge.widget.transformations.CropTransformation";

    private final int width;
    private final int height;
    private final CropType cropType;

    public CropTransformation(int width, int height, CropType cropType) {
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    /**
     * The output size comes from the fields, or from the source when a field is 0, and never from
     * outWidth/outHeight.
     */
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = width == 0 ? toTransform.getWidth() : width;
        int h = height == 0 ? toTransform.getHeight() : height;
        // getConfig can return null; the output then falls back to ARGB_8888.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = pool.get(w, h, config);
        bitmap.setHasAlpha(true);

        // The larger ratio makes the image cover both sides. Example: a 200x400 source into
        // 100x100 gives scale max(0.5, 0.25) = 0.5, so it is drawn at 100x200 with left 0, and the
        // extra 100 pixels of height are cut off.
        float scale = Math.max((float) w / toTransform.getWidth(), (float) h / toTransform.getHeight());
        float scaledWidth = scale * toTransform.getWidth();
        float scaledHeight = scale * toTransform.getHeight();
        float left = (w - scaledWidth) / 2;
        // For the same 100x200 drawing, TOP gives top 0, BOTTOM gives 100 - 200 = -100 and CENTER
        // gives -50; whatever falls outside the canvas is dropped.
        float top = topOf(h, scaledHeight);
        RectF target = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // FILTER_BITMAP_FLAG smooths the scaling. A null source rect means the whole source is
        // used.
        new Canvas(bitmap).drawBitmap(toTransform, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    private float topOf(int h, float scaledHeight) {
        switch (cropType) {
            case TOP:
                return 0;
            case BOTTOM:
                return h - scaledHeight;
            default:
                return (h - scaledHeight) / 2;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CropTransformation && ((CropTransformation) o).width == width
                && ((CropTransformation) o).height == height && ((CropTransformation) o).cropType == cropType;
    }

    @Override
    public int hashCode() {
        // Holds to Glide's rule that objects which are equal must hash the same, because it uses
        // all three fields that equals compares.
        return ID.hashCode() + width * 100000 + height * 1000 + cropType.ordinal() * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The string carries the same three fields as equals, so only transformations with equal
        // settings share a disk cache key.
        messageDigest.update((ID + "-" + width + "-" + height + "-" + cropType).getBytes(Charset.forName("UTF-8")));
    }
}
