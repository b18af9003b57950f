package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A watermark image, from a drawable for portrait frames and one for landscape frames. */
public class Watermark {
    private final int imageRes;
    private final int landscapeImageRes;
    private final float widthRatio;
    private final float marginRatio;

    private Watermark(Builder builder) {
        this.imageRes = builder.imageRes;
        this.landscapeImageRes = builder.landscapeImageRes;
        this.widthRatio = builder.widthRatio;
        this.marginRatio = builder.marginRatio;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getLandscapeImageRes() {
        return landscapeImageRes;
    }

    /** The watermark's width as a part of the frame's width. */
    public float getWidthRatio() {
        return widthRatio;
    }

    /** The margin to the frame's bottom-right corner, as a part of the frame's width. */
    public float getMarginRatio() {
        return marginRatio;
    }

    public Bitmap getImage(Resources resources) {
        return BitmapFactory.decodeResource(resources, imageRes);
    }

    public Bitmap getLandscapeImage(Resources resources) {
        return BitmapFactory.decodeResource(resources, landscapeImageRes);
    }

    public static class Builder {
        private final int imageRes;
        private final int landscapeImageRes;
        private float widthRatio = 0.25f;
        private float marginRatio = 0.02f;

        public Builder(int imageRes, int landscapeImageRes) {
            this.imageRes = imageRes;
            this.landscapeImageRes = landscapeImageRes;
        }

        public Builder widthRatio(float ratio) {
            this.widthRatio = ratio;
            return this;
        }

        public Builder marginRatio(float ratio) {
            this.marginRatio = ratio;
            return this;
        }

        public Watermark build() {
            return new Watermark(this);
        }
    }
}
