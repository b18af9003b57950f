/*
 * Hosts a FrameSurface limited to the FrameEffect component inside a LinearLayout and forwards
 * frame and readback calls to it. The surface starts at 1x1. It is resized to a centred square
 * sized from the image's longer side once both the image size and the view size are known.
 * onSizeChanged triggers that fit.
 */
package com.cydelor.advanceditor.filter.frame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.data.Frame;

public class FrameView extends LinearLayout {

    private FrameSurface surface;

    public FrameView(Context context) {
        super(context);
        initSurface();
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    private void initSurface() {
        surface = new FrameSurface(getContext());
        surface.setEditor(false);
        ComponentType[] types = new ComponentType[]{ComponentType.FrameEffect};
        surface.setComponents(types, false);
        // 1x1 until fitSurfaceToImage runs with a known image size and a measured view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 1);
        addView(surface, 0, layoutParams);
    }

    private void fitSurfaceToImage() {
        int imageWidth = surface.getImageWidth();
        int imageHeight = surface.getImageHeight();
        // The image size comes from the surface's setImage overloads. Zero means none has been
        // set, and the next size change retries the fit.
        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // fit a square with the image's longer side into the view
        int maxLen = imageWidth <= imageHeight ? imageHeight : imageWidth;
        RectF src = new RectF(0, 0, maxLen, maxLen);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        Matrix matrix = new Matrix();
        // For a 400x300 image in a 1080x1920 view, maxLen is 400. The 400x400 square scales by 2.7
        // to 1080x1080 and sits at top 420, so leftMargin is 0 and topMargin is 420.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(src);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) surface.getLayoutParams();

        layoutParams.leftMargin = (int) src.left;
        layoutParams.topMargin = (int) src.top;
        layoutParams.width = (int) src.width();
        layoutParams.height = (int) src.height();

        Handler handler = getHandler();
        // Posted so the layout request runs later on the view's handler rather than inside the
        // pass that called onSizeChanged.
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

    public void setFrame(Frame frame){
        surface.setFrame(frame);
        // The surface's setFrame only queues the engine update, so a render is requested here to
        // show the new frame.
        surface.requestRender();
    }

    public FrameSurface getSurface() {
        return surface;
    }

    public void setImageAndWait(final Bitmap bitmap) {
        surface.setImageAndWait(bitmap);
    }

}
