package com.cydelor.advanceditor.editbase.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditParam;

/**
 * Holds the picture being edited and where it shows: viewRect is the view, imageRect the picture's
 * place in it, displayMatrix maps picture pixels onto the view.
 */
public class EditEngine {
    /** The picture an engine edits. */
    public static class ImageData {
        private final Bitmap bitmap;

        public ImageData(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getWidth() {
            return bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap.getHeight();
        }
    }

    protected final Context context;
    protected final EditParam param;
    protected RectF viewRect;
    protected RectF imageRect;
    protected final Matrix displayMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private ImageData imageData;

    public EditEngine(Context context, EditParam param) {
        this.context = context;
        this.param = param;
    }

    public ImageData getImageData() {
        return imageData;
    }

    public void setViewSize(int width, int height) {
        viewRect = new RectF(0, 0, width, height);
    }

    public boolean updateImage(Bitmap bmp) {
        imageData = bmp == null ? null : new ImageData(bmp);
        return imageData != null;
    }

    public void draw(Canvas canvas) {
        drawImage(canvas, imageData == null ? null : imageData.getBitmap());
    }

    protected void drawImage(Canvas canvas, Bitmap bitmap) {
        if (bitmap != null && imageRect != null) {
            canvas.drawBitmap(bitmap, null, imageRect, paint);
        }
    }

    /** The engine itself takes no touches; engines with layers do. */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public void moveBy(float x, float y) {
        applyMatrix(translation(x, y));
    }

    private static Matrix translation(float x, float y) {
        Matrix m = new Matrix();
        m.setTranslate(x, y);
        return m;
    }

    /** Moves/zooms the picture on the view by matrix (in view coordinates). */
    public void applyMatrix(Matrix matrix) {
        displayMatrix.postConcat(matrix);
        if (imageRect != null) {
            matrix.mapRect(imageRect);
        }
    }

    /** The picture at full size. */
    public Bitmap getResultBitmap() {
        return imageData == null ? null : imageData.getBitmap();
    }

    public boolean hasEffect() {
        return false;
    }

    /** Fits the picture back into the view, centred. */
    public void reset() {
        if (viewRect == null || imageData == null) {
            return;
        }
        imageRect = new RectF(0, 0, imageData.getWidth(), imageData.getHeight());
        displayMatrix.setRectToRect(new RectF(imageRect), viewRect, Matrix.ScaleToFit.CENTER);
        displayMatrix.mapRect(imageRect);
    }

    public void destroy() {
        imageData = null;
    }
}
