/*
 * Builds an erase mask for one bitmap from touch strokes. setBitmap copies the bitmap, keeps the
 * display matrix and derives the on-screen scale. Touches are mapped back through that matrix and
 * scaled into a stroke bitmap at display size. applyMask rebuilds the output from the original
 * copy and cuts out the stroke pixels, stretching the stroke bitmap back over the bitmap's bounds,
 * and getOutputBitmap hands out a copy of the result. Touches and masking return early until
 * setBitmap has run, and reset drops the bitmaps and the matrix again.
 */
package com.cydelor.advanceditor.photoedit.stamp.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class StickEraserManager {
    protected Context context = null;

    private Paint eraserPaint;
    private Paint clearPaint;
    private Paint strokePaint;

    /**
     * A private ARGB_8888 copy, so each applyMask starts again from untouched pixels.
     */
    private Bitmap originalBitmap = null;
    /**
     * Display-size layer that holds the strokes; its alpha decides how much of each output pixel
     * is removed.
     */
    private Bitmap strokeBitmap = null;
    /**
     * Result at bitmap size, drawn into through maskCanvas.
     */
    private Bitmap outputBitmap = null;
    private Canvas maskCanvas;
    private Canvas strokeCanvas;
    private Path path;
    private float brushSize = 20;
    private Point lastPoint;
    private Point currentPoint;
    /**
     * Alpha of the eraser paint in mode 2; it grows with movement during a gesture and goes back
     * to 2 on up.
     */
    private int alpha = 2;
    private Matrix displayMatrix;
    private RectF bitmapRect;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    /**
     * On-screen size divided by bitmap size on each axis, e.g. a 200 px wide bitmap shown 400 px
     * wide gives 2.
     */
    private float[] scale = {1, 1};

    // 2: additive mask with growing alpha, otherwise plain opaque strokes
    private int mode = 2;
    // 1: draw with strokePaint, 2: draw with eraserPaint
    private int eraseMode = 1;

    /**
     * One entry per gesture that got a down inside bounds, holding every later move point,
     * including moves below the drawing threshold.
     */
    private List<Stroke> strokes = new ArrayList<>();

    /**
     * Linear between 5 and 35 dp, so 0.5 gives 5 + 30 × 0.5 = 20 dp; the width applies in the
     * display-size stroke bitmap, so it matches the size of the stroke on screen.
     */
    private float brushSizeFor(float range){
        float min = DisplayUtils.dpToPx(context, 5f);
        float max = DisplayUtils.dpToPx(context, 35);
        float area = max - min;
        return min + area * range;
    }

    /**
     * Maps the bitmap bounds through the display matrix and divides; a rotated matrix yields its
     * bounding box, and with no matrix both factors stay 1.
     */
    private float[] computeScale() {
        float[] sc = {1, 1};
        if (null == displayMatrix){
            return sc;
        }
        RectF rect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        displayMatrix.mapRect(rect);
        LogUtil.debug("StickEraserManager", "current width %s height %s", rect.width(), rect.height());
        sc[0] = rect.width() / (float) bitmapWidth;
        sc[1] = rect.height() / (float) bitmapHeight;
        return sc;
    }

    public StickEraserManager(Context context) {
        this.context = context;
        path = new Path();
        initPaints();
    }

    public void setBitmap(Bitmap bitmap, Matrix matrix) {
        originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        bitmapWidth = originalBitmap.getWidth();
        bitmapHeight = originalBitmap.getHeight();
        bitmapRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        LogUtil.debug("StickEraserManager", "mBmpOriWidth %s ," +
                "mBmpOriHeight %s", bitmapWidth, bitmapHeight);
        displayMatrix = new Matrix(matrix);
        // The scale must be known before initBitmaps, which sizes the stroke bitmap from it.
        scale = computeScale();
        initBitmaps();
        setBrushSize(0.5f);
    }

    private void initBitmaps() {
        outputBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(outputBitmap);
        maskCanvas.drawColor(Color.TRANSPARENT);

        // Truncated to whole pixels, e.g. 200 × 1.5 gives a 300 px wide stroke bitmap.
        strokeBitmap = Bitmap.createBitmap((int)(bitmapWidth * scale[0]),
                (int)(bitmapHeight * scale[1]), Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);
        strokeCanvas.drawColor(Color.TRANSPARENT);
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(brushSize);

        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeWidth(brushSize);

        // mode is read here only when the manager is built, so a later setMode changes the colours
        // in updateAlpha but not these transfer modes. In mode 2, ADD lets faint strokes build up
        // and DST_OUT removes stroke alpha by the eraser's alpha.
        if (mode == 2) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            strokePaint.setXfermode(null);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        // Its transfer mode is swapped back and forth inside applyMask.
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public Bitmap getOutputBitmap() {
        if (outputBitmap == null) {
            LogUtil.debug("StickEraserManager", "Out Bitmap is null !");
            return null;
        }
        // Returns a copy, so the caller never holds the bitmap that maskCanvas keeps drawing into.
        return outputBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void applyMask() {
        if (originalBitmap == null || outputBitmap == null || strokeBitmap == null) {
            return;
        }
        // SRC overwrites each output pixel with the original, wiping the cuts from the previous
        // call. DST_OUT then stretches the stroke bitmap over bitmapRect and takes away output
        // alpha in proportion to stroke alpha.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        maskCanvas.drawBitmap(originalBitmap,0, 0, clearPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskCanvas.drawBitmap(strokeBitmap, null, bitmapRect, clearPaint);
    }

    public void setBrushSize(float size) {
        brushSize = brushSizeFor(size);
        strokePaint.setStrokeWidth(brushSize);
        eraserPaint.setStrokeWidth(brushSize);
    }

    public void setEraseMode(boolean erase) {
        // true selects strokePaint (code 1) and false selects eraserPaint (code 2).
        eraseMode = erase ? 1 : 2;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean handleTouch(MotionEvent event) {
        // Still returns true, so the gesture stays consumed even before setBitmap.
        if (originalBitmap == null || outputBitmap == null) {
            return true;
        }
        if (null == currentPoint) {
            currentPoint = new Point();
        }

        if (null == lastPoint) {
            lastPoint = new Point();
        }
        // The point is in stroke-bitmap pixels, the same space as the bounds check below.
        currentPoint = toBitmapPoint((int) event.getX(), (int) event.getY());

        // Only the upper bounds are checked, and not on up, which always ends the gesture.
        // Negative points pass and are clipped by the canvas.
        if (event.getAction() != MotionEvent.ACTION_UP
                && (currentPoint.x > bitmapWidth * scale[0] || currentPoint.y > bitmapHeight * scale[1])) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down starts a new subpath where the finger lands and a new Stroke record.
            lastPoint.set(currentPoint.x, currentPoint.y);
            path.moveTo(currentPoint.x, currentPoint.y);
            strokeCanvas.drawPath(path, eraseMode == 1 ? strokePaint : eraserPaint);
            Stroke stroke = new Stroke();
            stroke.points.add(new Point(currentPoint));
            strokes.add(stroke);
            strokes.size();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(currentPoint.x - lastPoint.x);
            float dy = Math.abs(currentPoint.y - lastPoint.y);
            // Draws only after a 4 px step on either axis; a move of (3, 3) is skipped and
            // lastPoint stays, so the next move is measured from the last drawn point.
            if (dx >= 4 || dy >= 4) {
                path.lineTo(currentPoint.x, currentPoint.y);
                updateAlpha(dx, dy);
                // Redraws the whole path since the last up, so in ADD mode the earlier segments
                // gain alpha again with each drawn move.
                strokeCanvas.drawPath(path,eraseMode == 1 ? strokePaint : eraserPaint);
                lastPoint.set(currentPoint.x, currentPoint.y);
            }
            // a gesture that started outside the bitmap has no stroke yet
            if (!strokes.isEmpty()) {
                Stroke stroke = strokes.get(strokes.size() -1);
                stroke.points.add(new Point(currentPoint));
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clearing the path makes the next down start a fresh one; the empty path then draws
            // nothing.
            path.reset();
            path.close();
            strokeCanvas.drawPath(path,eraseMode == 1 ? strokePaint : eraserPaint);
            alpha = 2;
        }
        return true;
    }

    private Point toBitmapPoint(int x, int y) {
        if (null == displayMatrix) {
            return new Point(x,y);
        }
        // The inverse display matrix gives bitmap pixels, and the scale then turns them into
        // stroke-bitmap pixels, e.g. bitmap point (50, 80) at scale 2 becomes (100, 160),
        // truncated toward zero.
        float[] src = {x, y};
        float[] dst = new float[2];
        Matrix invert =  new Matrix();
        displayMatrix.invert(invert);
        invert.mapPoints(dst, src);
        dst[0] *= scale[0];
        dst[1] *= scale[1];
        return new Point((int)dst[0], (int)dst[1]);
    }

    private void updateAlpha(float dx, float dy) {
        if (mode == 2) {
            double dist = Math.sqrt(dx * dx + dy * dy);
            // The cast binds to dist before the division, so this is integer division: steps under
            // 100 px add nothing and a 250 px step adds 2, capped at 255.
            alpha += (int) dist / 100;
            alpha = Math.min(0xFF, alpha);
            LogUtil.debug("StickEraserManager", "mMaskPaintAlpha " + alpha);
            // Alpha goes in the top byte with RGB zero, e.g. alpha 4 gives 0x04000000.
            int color = (alpha << 24);
            // Strokes keep alpha 2 and rely on ADD to build up where they overlap.
            strokePaint.setColor(0x02000000);
            eraserPaint.setColor(color);
        } else {
            // Any other mode draws opaque black strokes, with a transparent eraser.
            strokePaint.setColor(Color.BLACK);
            eraserPaint.setColor(Color.TRANSPARENT);
        }
    }

    public class Stroke {
        List<Point> points = new ArrayList<>();
    }

    /**
     * Leaves the paints, path and strokes in place; setBitmap must run again before touches or
     * masking do anything.
     */
    public void reset() {
        displayMatrix = null;
        originalBitmap = null;
        outputBitmap = null;
        strokeBitmap = null;
    }

}
