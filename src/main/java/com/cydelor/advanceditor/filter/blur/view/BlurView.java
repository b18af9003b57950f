/*
 * Hosts a single BlurSurface inside a LinearLayout and forwards image, mask, radius and
 * blur-toggle calls to it. The surface starts at 1x1. It is resized to the image's aspect-fitted,
 * centred rectangle once both the image size and the view size are known. That happens on
 * whichever of setImage or onSizeChanged comes last.
 */
package com.cydelor.advanceditor.filter.blur.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BlurView extends LinearLayout {

    private BlurSurface surface;

    public BlurView(Context context) {
        super(context);
        initSurface();
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    private void initSurface() {
        surface = new BlurSurface(getContext());
        // 1x1 placeholder size until fitSurfaceToImage has both an image and a measured view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 1);
        addView(surface, 0, layoutParams);
    }

    private void fitSurfaceToImage() {
        int imageWidth = surface.getImageWidth();
        int imageHeight = surface.getImageHeight();
        // A zero in either size means the other trigger has not happened yet, and the later one
        // redoes the fit.
        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        RectF src = new RectF(0, 0, imageWidth, imageHeight);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centres the scaled image. A 400x200 image in a
        // 1000x1000 view maps to a 1000x500 rectangle at top 250, giving leftMargin 0, topMargin
        // 250, width 1000 and height 500.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(src);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) surface.getLayoutParams();

        layoutParams.leftMargin = (int) (src.left);
        layoutParams.topMargin = (int) (src.top);
        // The right margin mirrors the left one, matching the horizontal centring.
        layoutParams.rightMargin = (int) (src.left);
        layoutParams.width = (int) src.width();
        layoutParams.height = (int) src.height();

        Handler handler = getHandler();
        // Posted so the layout request runs later on the view's handler rather than inside the
        // layout pass that called onSizeChanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                surface.requestLayout();
            }
        });
    }

    public void pause() {
        surface.onPause();
    }

    public void resume() {
        surface.onResume();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitSurfaceToImage();
    }

    public void setBlurRadius(float blurRadius) {
        surface.setBlurRadius(blurRadius);
    }

    public void setImage(Bitmap bitmap) {
        surface.setImage(bitmap);
        fitSurfaceToImage();
    }

    public void setMaskImage(Bitmap bitmap) {
        surface.setMaskBmp(bitmap);
    }

    public void setOpenBlurEffect(boolean openBlur) {
        surface.setOpenBlur(openBlur);
    }

    public void releaseSurface() {
        surface = null;
    }

    public void setImageAndWait(final Bitmap bitmap) {
        surface.setImageAndWait(bitmap);
    }
}
