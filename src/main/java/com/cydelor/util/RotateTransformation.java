/*
 * A Glide bitmap transformation that rotates each loaded bitmap by a fixed angle. Equals, hashCode
 * and the disk cache key all depend on that angle, so Glide caches and reuses the results
 * separately for each angle.
 */
package com.cydelor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {

	private float degrees = 0.0f;

	public RotateTransformation(float degrees) {
		this.degrees = degrees;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RotateTransformation && ((RotateTransformation) o).degrees == degrees;
	}

	@Override
	public int hashCode() {
		// The cast to int truncates the sum, so 90.2f and 90.7f get the same hash, while equals
		// still tells them apart.
		return (int) (193197412 + degrees);
	}

	@Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, 
            int outWidth, int outHeight) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotates the whole source bitmap with filtering on. The requested output size is not
		// applied, so the result keeps the source's size, with width and height swapped at 90 or
		// 270 degrees.
		return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		// The key text includes the angle, so rotations by different angles are cached apart.
		messageDigest.update(("RotateTransformation" + degrees).getBytes(Key.CHARSET));
	}

}
