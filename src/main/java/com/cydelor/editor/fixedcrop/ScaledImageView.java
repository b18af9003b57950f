package com.cydelor.editor.fixedcrop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose padding marks the crop area; getCropRect tells which part of the image is
 * shown there.
 */
public class ScaledImageView extends ImageView {

    public ScaledImageView(Context context) {
        super(context);
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The part of the image inside the padding, in bitmap pixels; null without an image.
     */
    public RectF getCropRect() {
        Drawable drawable = getDrawable();
        Matrix inverse = new Matrix();
        if (drawable == null || !getImageMatrix().invert(inverse)) {
            return null;
        }
        RectF rect = new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        inverse.mapRect(rect);
        if (!rect.intersect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && drawable.getIntrinsicWidth() > 0) {
            float scale = ((BitmapDrawable) drawable).getBitmap().getWidth() / (float) drawable.getIntrinsicWidth();
            rect.set(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
        }
        return rect;
    }
}
