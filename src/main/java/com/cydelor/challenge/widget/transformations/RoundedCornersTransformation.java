/*
 * Gives a Glide image rounded corners: transform paints the source through a clamped BitmapShader
 * into a new ARGB_8888 bitmap of the same size, filling only a rounded rectangle set in by margin
 * on every side. Pixels outside that shape stay as the pool handed them over. equals, hashCode and
 * updateDiskCacheKey key Glide's caches on radius, margin and cornerType.
 */
package com.cydelor.challenge.widget.transformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Glide transformation that clips the picture to a rounded rectangle, inset by a margin. */
public class RoundedCornersTransformation extends BitmapTransformation {
    private static final String ID = "com.cydelor.challenge.widget.transformations.RoundedCornersTransformation";

    public enum CornerType {
        ALL
    }

    private final int radius;
    private final int margin;
    /**
     * Only takes part in equality and cache keys; transform rounds all four corners whatever its
     * value.
     */
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // ARGB_8888 is used whatever the source config, so the cut-off corners can be transparent.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The output is the same size as the source, so the shader maps pixels one to one: the
        // margin trims the edges and does not shrink the picture.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 200x100 source with margin 10 and radius 20 fills (10,10)-(190,90) with
        // corners of radius 20.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).margin == margin
                && ((RoundedCornersTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        // Adds radius, margin and the enum ordinal to the ID hash, so equal objects hash the same.
        return ID.hashCode() + radius * 10000 + margin * 100 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The same three fields as equals go into the digest, so only equal settings share a disk
        // cache key.
        messageDigest.update((ID + "radius=" + radius + "margin=" + margin + "cornerType=" + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
