package com.cydelor.advanceditor.photoedit.body;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.cydelor.advanceditor.photoedit.body.callback.CompletionCallback;
import com.cydelor.advanceditor.photoedit.body.param.BulgeParameters;

/**
 * Shows the picture with its reshape applied, fitted into the view and zoomed by a pinch. Every
 * touch is also handed to the touch callback. The reshape is a chain of bulges: inside a bulge's
 * circle each pixel is taken from nearer the centre (swelling) or farther out (shrinking).
 */
public class ScaleEffectView extends View {

    public interface ScaledRenderPreparedCallback {
        void onRenderPrepared();
    }

    public interface TouchCallback {
        void onTouch(View view, MotionEvent event);
    }

    private final Matrix touchMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector pinch;
    private Bitmap source;
    private Bitmap result;
    private BulgeParameters bulge;
    private int[] toolTypes = new int[0];
    private float maxScale = 1f;
    private boolean flipX;
    private boolean flipY;
    private boolean compareSource;
    private boolean prepared;
    private ScaledRenderPreparedCallback preparedCallback;
    private TouchCallback touchCallback;

    public ScaleEffectView(Context context) {
        super(context);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                touchMatrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                float factor = Math.max(1f, Math.min(maxScale, scale * detector.getScaleFactor())) / scale;
                touchMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        source = bitmap;
        result = null;
        invalidate();
        notifyPrepared();
    }

    /** The tools whose changes this view shows. */
    public void setToolTypes(int[] toolTypes) {
        this.toolTypes = toolTypes;
    }

    public void setRenderPreparedCallback(ScaledRenderPreparedCallback callback) {
        preparedCallback = callback;
        notifyPrepared();
    }

    public void setMaxScaleFactor(float maxScale) {
        this.maxScale = maxScale;
    }

    /** Whether the bulge centres are given mirrored across the picture's width / height. */
    public void setSourceFlags(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /** The user's zoom over the fitted picture. */
    public Matrix getTouchMatrix() {
        return touchMatrix;
    }

    /** While set, the picture shows without its reshape. */
    public void setCompareSource(boolean compareSource) {
        this.compareSource = compareSource;
        invalidate();
    }

    public void setParameterBulge(BulgeParameters bulge) {
        this.bulge = bulge;
        result = source == null ? null : warp(source);
        invalidate();
    }

    /** Whether a tool of this type has changed the picture. */
    public boolean isToolDisabled(int toolType) {
        for (int type : toolTypes) {
            if (type == toolType) {
                return result != null;
            }
        }
        return false;
    }

    /** Turns a point in view pixels, in place, into shares (0..1) of the picture's width and height. */
    public void setTouchRegion(float[] point) {
        if (source == null) {
            return;
        }
        Matrix inverse = new Matrix();
        viewMatrix().invert(inverse);
        inverse.mapPoints(point);
        point[0] /= source.getWidth();
        point[1] /= source.getHeight();
    }

    /** Draws the reshaped picture into target (scaled to its size), then tells the callback. */
    public void captureFrame(Bitmap target, CompletionCallback callback) {
        Bitmap shown = result != null ? result : source;
        new Canvas(target).drawBitmap(shown, null, new RectF(0, 0, target.getWidth(), target.getHeight()), paint);
        callback.onComplete();
    }

    /** While paused the picture stops showing the original, since the button's release goes unseen. */
    public void onPause() {
        setCompareSource(false);
    }

    public void requestRender() {
        invalidate();
    }

    public void release() {
        result = null;
        source = null;
        bulge = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyPrepared();
    }

    private void notifyPrepared() {
        if (!prepared && preparedCallback != null && source != null && getWidth() > 0) {
            prepared = true;
            post(preparedCallback::onRenderPrepared);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            pinch.onTouchEvent(event);
        }
        if (touchCallback != null) {
            touchCallback.onTouch(this, event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = compareSource || result == null ? source : result;
        if (shown != null) {
            canvas.drawBitmap(shown, viewMatrix(), paint);
        }
    }

    private float fitScale() {
        if (getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.min(getWidth() / (float) source.getWidth(), getHeight() / (float) source.getHeight());
    }

    private Matrix viewMatrix() {
        drawMatrix.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(touchMatrix);
        return drawMatrix;
    }

    /** Applies the bulges in order to a copy of the picture; null when none changes it. */
    private Bitmap warp(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float fit = fitScale();
        boolean changed = false;
        for (BulgeParameters.BulgePoint point : bulge.getPoints()) {
            float cx = (flipX ? 1 - point.center.x : point.center.x) * width;
            float cy = (flipY ? 1 - point.center.y : point.center.y) * height;
            float radius = point.radius / fit;
            if (radius < 1 || point.strength == 0) {
                continue;
            }
            changed = true;
            int[] from = pixels.clone();
            int left = Math.max(0, (int) (cx - radius));
            int right = Math.min(width - 1, (int) (cx + radius));
            int top = Math.max(0, (int) (cy - radius));
            int bottom = Math.min(height - 1, (int) (cy + radius));
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    float dx = x - cx;
                    float dy = y - cy;
                    float t = (dx * dx + dy * dy) / (radius * radius);
                    if (t >= 1) {
                        continue;
                    }
                    float k = 1 - 2 * point.strength * (1 - t) * (1 - t);
                    int sx = Math.max(0, Math.min(width - 1, Math.round(cx + dx * k)));
                    int sy = Math.max(0, Math.min(height - 1, Math.round(cy + dy * k)));
                    pixels[y * width + x] = from[sy * width + sx];
                }
            }
        }
        return changed ? Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888) : null;
    }
}
