/*
 * Shows an image fitted to the view, with a ScaleHelper zoom on top, and lets the user paint a
 * mask bitmap by touch in one of two modes. In cutout mode (optionMode true) the mask is drawn
 * translucent over the image and each gesture becomes one Stroke. In bokeh mode the engine makes a
 * blurred copy of the image, which is shown only where the mask is transparent, over a sharp
 * backup; each gesture there becomes a list of segment Strokes. Touch points are mapped back
 * through the inverse zoom into fitted view space, where strokes are recorded, and drawCurrentPath
 * maps them again into mask pixels. Undo and redo move entries between paired lists, then rebuild
 * the mask from the engine's stored copy by replaying what remains. Both constructors run init();
 * the image, mask and engine are recycled or released by clear().
 */
package com.cydelor.facesegment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.ui.scaledview.ScaleHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one image session at a time. sourceBitmap, backupBitmap and the masks made here all take
 * the image's pixel size, and strokes are kept in fitted view coordinates, so they replay
 * correctly as long as baseMatrix stays the same.
 */
public class FaceSegmentView extends View {
    /**
     * Default brush width, shared by every instance; init() derives it from the display density
     * and setMagnifier applies it.
     */
    private static float strokeBaseWidth;
    /**
     * lastX/lastY hold the last accepted touch point in fitted view coordinates. It serves as the
     * curve control point for the next move and as the cursor centre in onDraw.
     */
    private float lastX;
    private float lastY;
    private Paint drawPaint;
    private Paint eraserPaint;
    /**
     * True for cutout mode, false for bokeh mode. It picks the touch listener, which history lists
     * undo and redo use, which engine slot redrawHistory restores from, and how onDraw stacks the
     * layers.
     */
    private boolean optionMode = true;
    /**
     * Created by prepareEngine and released in clear() and resetCutout(). undo, redo and
     * applyBokeh call into it directly, so resetCutout or prepareEngine must have run first.
     */
    private FaceSegmentEngine engine = null;
    /**
     * Canvas on maskBitmap whose matrix turns fitted view coordinates into mask pixels.
     * drawCurrentPath builds it lazily, and it is dropped whenever the mask or its contents are
     * replaced.
     */
    private Canvas maskCanvas = null;
    private boolean brushMode = true;
    private Bitmap sourceBitmap = null;
    /**
     * Copy of sourceBitmap taken by the first applyBokeh. In bokeh mode it is drawn under the
     * blurred image and shows through wherever the mask cuts the blur away.
     */
    private Bitmap backupBitmap = null;
    private Bitmap maskBitmap = null;
    /**
     * Colour passed to FaceSegmentEngine.apply when setMaskApplied(true) bakes the mask into the
     * source; opaque black by default.
     */
    private int coverColor = 0xFF000000;
    private int animColor = Color.parseColor("#60ff3344");
    /**
     * Colour washed over the image when showOverlay is on in bokeh mode; the mask removes it where
     * the mask is opaque. setAnimColor sets it together with animColor.
     */
    private int overlayColor = animColor;
    /**
     * Fits the whole image into the view, centred and keeping its aspect ratio. prepareMatrices
     * builds it once, and it is rebuilt only after clear() sets it to null.
     */
    private Matrix baseMatrix = null;
    /**
     * Inverse of the ScaleHelper zoom matrix, refreshed at every ACTION_DOWN. A zoom change in the
     * middle of a gesture is therefore not seen until the next gesture.
     */
    private Matrix inverseMatrix = null;
    /**
     * Points at brushPath or eraserPath, as chosen by setMode. drawCurrentPath and redrawHistory
     * draw whichever it holds, with drawPaint for the brush and the CLEAR eraserPaint for the
     * eraser.
     */
    private Path activePath = null;
    private Path brushPath = null;
    private Path eraserPath = null;
    private Paint maskPaint = null;
    private Paint bokehPaint = null;
    private Paint cursorPaint = null;
    private Paint overlayPaint = null;
    private MagnifierView magnifierView = null;
    /**
     * Reused two-element buffer, so mapping one touch point through inverseMatrix allocates
     * nothing per event.
     */
    private float[] touchPoint = null;
    private int brushColor = Color.parseColor("#ffff3344");
    /**
     * Bokeh-mode history. Each entry is the list of segment Strokes from one gesture, undone and
     * redone as a unit.
     */
    private List<List<FaceSegmentView.Stroke>> undoStrokes = new ArrayList<>();
    private List<List<FaceSegmentView.Stroke>> redoStrokes = new ArrayList<>();
    /**
     * Cutout-mode history, with one Stroke per gesture holding the whole smoothed path. Recording
     * a new stroke clears redoHistory.
     */
    private List<FaceSegmentView.Stroke> strokeHistory = new ArrayList<>();
    private List<FaceSegmentView.Stroke> redoHistory = new ArrayList<>();
    /**
     * When true, the mask is no longer drawn over the image. In cutout mode it has been baked into
     * sourceBitmap by setMaskApplied; in bokeh mode both the blur layer and the overlay are
     * skipped.
     */
    private boolean maskApplied = false;
    private PorterDuffXfermode bokehXfermode = null;
    /**
     * Set at ACTION_DOWN and cleared when a second finger lands. While it is false, single-pointer
     * events other than ACTION_DOWN return false, so the rest of that gesture is refused.
     */
    private boolean touching = false;
    private boolean moveEnabled = false;
    /**
     * Painting happens only when daubEnabled is on and moveEnabled is off. Otherwise
     * single-pointer events are still consumed but draw nothing.
     */
    private boolean daubEnabled = true;
    private boolean debugEnabled = false;
    private boolean magnifyEnabled = false;
    /**
     * Set by the first applyBokeh that reaches the engine. From then on, the bokeh mask base is
     * read back from engine slot 2 instead of being stored there, and drawPaint carries a blur
     * filter.
     */
    private boolean bokehApplied = false;
    private boolean cutDone = false;
    /**
     * Alpha of the translucent mask in cutout mode: 178 of 255, about 70 percent opacity. clear()
     * puts maskPaint back to the same value.
     */
    private int maskAlpha = 178;
    private boolean showOverlay = false;
    /**
     * True while a stroke is in progress; onDraw shows the brush cursor only then. setDrawing lets
     * callers switch it from outside.
     */
    private boolean drawing = false;
    /**
     * Set by setPaintWidth so onDraw previews the new size at the view centre. The next DOWN or
     * MOVE clears it, and the cursor returns to the touch point.
     */
    private boolean widthChanged = false;
    /**
     * bokehType and kernelBytes form a one-entry cache in loadKernel. bokehType changes only when
     * a kernel of another type has loaded.
     */
    private FaceSegmentView.BokehType bokehType = BokehType.DISK;
    /**
     * Radius last passed to applyBokeh; applyBokeh(BokehType) reuses it.
     */
    private int bokehRadius = 0;
    private byte[] kernelBytes = null;
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Image bounds in fitted view coordinates, made once by prepareClipRect during onDraw. Touches
     * are tested against it, so nothing is painted before the first draw.
     */
    private RectF clipRect = null;
    /**
     * Width last set by setPaintWidth. redrawHistory restores it after replaying strokes at their
     * own widths, and the cursor radius adds blurRadius to it.
     */
    private float paintWidth = 0.0F;
    ValueAnimator animator = null;
    /**
     * Extra cursor size in bokeh mode, equal to the BlurMaskFilter radius that the first
     * applyBokeh puts on drawPaint; zero until then.
     */
    private float blurRadius = 0.0F;
    // Touch handling in cutout mode: each gesture becomes one stroke
    private OnTouchListener drawTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only one- and two-pointer events are handled. With three or more pointers the event
            // is consumed and ignored.
            int pointerCount = event.getPointerCount();
            if (pointerCount != 1) {
                if (pointerCount == 2) {
                    // A second finger ends the current gesture, keeping what its moves have painted
                    // as a stroke. Later single-pointer events are refused until the next
                    // ACTION_DOWN.
                    if (touching) {
                        // A copy is stored because activePath is reused by the next gesture. The
                        // PathMeasure length check skips a touch that never moved, whose path
                        // holds only a moveTo.
                        if (drawing && maskBitmap != null && !maskBitmap.isRecycled()
                                && new PathMeasure(activePath, false).getLength() > 0) {
                            strokeHistory.add(new Stroke(brushMode, new Path(activePath),
                                    drawPaint.getStrokeWidth()));
                            redoHistory.clear();
                        }
                        touching = false;
                        drawing = false;
                    }
                    // Hides the magnifier's zoomed view once the gesture has become a two-finger
                    // one.
                    if (magnifyEnabled && magnifierView != null) {
                        magnifierView.setDisplayZoom(false);
                        magnifierView.invalidate();
                    }
                }
            } else {
                // Each gesture must begin with DOWN. The inverse zoom is taken here so that every
                // point of this gesture maps with the same matrix.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    zoomHelper.getMatrix().invert(inverseMatrix);
                } else if (!touching) {
                    return false;
                }
                if (daubEnabled && !moveEnabled) {
                    if (magnifyEnabled && magnifierView != null) {
                        magnifierView.handleTouch(event);
                    }
                    // The raw screen point stays in touchPointF for onDraw's edge test, then is
                    // mapped into fitted view coordinates. Example: at zoom 2 with no pan, screen
                    // (400, 300) maps to (200, 150).
                    touchPointF.set(event.getX(), event.getY());
                    touchPoint[0] = touchPointF.x;
                    touchPoint[1] = touchPointF.y;
                    inverseMatrix.mapPoints(touchPoint);
                    float x = touchPoint[0];
                    float y = touchPoint[1];
                    // Touches outside the image bounds are ignored and cause no redraw, except the
                    // lift that ends a stroke already painted, which still records it.
                    if (clipRect != null && (clipRect.contains(x, y)
                            || drawing && event.getAction() == MotionEvent.ACTION_UP)) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Clearing widthChanged makes onDraw switch from the centre size
                                // preview back to a cursor at the finger.
                                widthChanged = false;
                                drawing = true;
                                activePath.reset();
                                activePath.moveTo(x, y);
                                lastX = x;
                                lastY = y;
                                drawCurrentPath();
                                break;
                            case MotionEvent.ACTION_UP:
                                drawing = false;
                                // lineTo the last accepted point finishes the curve, which moves
                                // leave at a midpoint. If the lift falls outside the image,
                                // lastX/lastY is still the final point inside it.
                                activePath.lineTo(lastX, lastY);
                                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                                    strokeHistory.add(new Stroke(brushMode, new Path(activePath),
                                            drawPaint.getStrokeWidth()));
                                    redoHistory.clear();
                                }
                                // The full path is drawn once more and then reset; the recorded
                                // copy keeps it for replay.
                                drawCurrentPath();
                                activePath.reset();
                                if (actionUpListener != null) {
                                    actionUpListener.onActionUp();
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                widthChanged = false;
                                drawing = true;
                                // Smoothing: the previous point becomes the control point, and the
                                // curve ends halfway to the new one. Example: last (10, 10) and
                                // new (20, 30) give quadTo(10, 10, 15, 20). The whole path so far
                                // is drawn again on each move.
                                activePath.quadTo(lastX, lastY, (lastX + x) / 2.0F, (lastY + y) / 2.0F);
                                lastX = x;
                                lastY = y;
                                drawCurrentPath();
                                break;
                        }
                        // Only accepted points trigger a repaint.
                        invalidate();
                    }
                }
            }
            return true;
        }
    };
    private PointF touchPointF = new PointF();
    // Touch handling in bokeh mode: each gesture becomes a group of segment strokes
    private OnTouchListener bokehTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int pointerCount = event.getPointerCount();
            if (pointerCount != 1) {
                if (pointerCount == 2) {
                    if (touching) {
                        // Keeps the segments this gesture's moves have painted, as ACTION_UP does.
                        if (drawing && currentStroke != null && currentStroke.size() > 1
                                && maskBitmap != null && !maskBitmap.isRecycled()) {
                            // The group must hold more than its ACTION_DOWN entry, meaning at
                            // least one move, before it is kept on undoStrokes as one unit.
                            undoStrokes.add(currentStroke);
                            redoStrokes.clear();
                        }
                        touching = false;
                        drawing = false;
                    }
                    if (magnifyEnabled && magnifierView != null) {
                        magnifierView.setDisplayZoom(false);
                        magnifierView.invalidate();
                    }
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    zoomHelper.getMatrix().invert(inverseMatrix);
                } else if (!touching) {
                    return false;
                }
                if (daubEnabled && !moveEnabled) {
                    if (magnifyEnabled && magnifierView != null) {
                        magnifierView.handleTouch(event);
                    }
                    touchPointF.set(event.getX(), event.getY());
                    touchPoint[0] = touchPointF.x;
                    touchPoint[1] = touchPointF.y;
                    inverseMatrix.mapPoints(touchPoint);
                    float x = touchPoint[0];
                    float y = touchPoint[1];
                    if (clipRect != null && (clipRect.contains(x, y)
                            || drawing && event.getAction() == MotionEvent.ACTION_UP)) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                widthChanged = false;
                                drawing = true;
                                lastX = x;
                                lastY = y;
                                // Starts a fresh group for this gesture. In this mode activePath
                                // is rebuilt per move rather than reset per gesture.
                                currentStroke = new ArrayList<>();
                                currentStroke.add(new Stroke(brushMode, new Path(activePath),
                                        drawPaint.getStrokeWidth()));
                                drawCurrentPath();
                                break;
                            case MotionEvent.ACTION_UP:
                                drawing = false;
                                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                                    if (currentStroke != null) {
                                        // The lift adds a copy of the last segment once more and
                                        // closes the group. The group is kept only while the mask
                                        // is still live.
                                        currentStroke.add(new Stroke(brushMode, new Path(activePath),
                                                drawPaint.getStrokeWidth()));
                                        undoStrokes.add(currentStroke);
                                    }
                                    redoStrokes.clear();
                                }
                                drawCurrentPath();
                                if (actionUpListener != null) {
                                    actionUpListener.onActionUp();
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                drawing = true;
                                widthChanged = false;
                                // Unlike cutout mode, the path is rebuilt on each move as one
                                // segment, from the previous point to the midpoint toward the new
                                // one. drawCurrentPath paints only that piece, and each piece is
                                // stored as its own Stroke.
                                activePath.reset();
                                activePath.moveTo(lastX, lastY);
                                activePath.quadTo(lastX, lastY, (lastX + x) / 2.0F, (lastY + y) / 2.0F);
                                lastX = x;
                                lastY = y;
                                if (currentStroke != null) {
                                    currentStroke.add(new Stroke(brushMode, new Path(activePath),
                                            drawPaint.getStrokeWidth()));
                                }
                                drawCurrentPath();
                                break;
                        }
                        invalidate();
                    }
                }
            }
            return true;
        }
    };
    /**
     * sourceRect and viewRect are reused by prepareMatrices to build baseMatrix.
     */
    RectF sourceRect = null;
    RectF viewRect = null;
    /**
     * Image corners in screen coordinates, sent to the magnifier on each draw while magnifying is
     * on.
     */
    private float[] cornerPoints = null;
    /**
     * Segment group of the bokeh gesture in progress; it moves into undoStrokes when the gesture
     * ends.
     */
    private List<FaceSegmentView.Stroke> currentStroke = null;
    private ScaleHelper zoomHelper = null;
    private FaceSegmentView.ActionUpListener actionUpListener = null;

    private void setMaskImage(Bitmap bitmap) {
        this.maskBitmap = bitmap;
        // maskCanvas wraps the old mask; drawCurrentPath builds one for the new mask.
        this.maskCanvas = null;
    }

    /**
     * Returns the live mask, not a copy; clear() and applyBokeh may recycle it later.
     */
    public Bitmap getMaskImage() {
        return this.maskBitmap;
    }

    /**
     * Draws nothing of its own until an image is set and the view has a size. Layers stack in
     * order: fitted image, then the mask or the bokeh composite depending on mode, then the brush
     * cursor. All of them are drawn under the zoom matrix except the size preview.
     */
    protected void onDraw(Canvas canvas) {
        if (this.prepareMatrices()) {
            this.prepareClipRect();
            Log.e("drawtrace", ">>>>>>>>>");
            // From here on, canvas units are fitted view coordinates, and baseMatrix maps bitmap
            // pixels into them.
            canvas.concat(this.zoomHelper.getMatrix());
            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                canvas.drawBitmap(this.sourceBitmap, this.baseMatrix, (Paint)null);
            }

            int saveCount;
            if (this.optionMode) {
                // Cutout mode draws the translucent mask over the image, and skips it once the
                // mask has been baked in.
                if (!this.maskApplied && this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
                    canvas.drawBitmap(this.maskBitmap, this.baseMatrix, this.maskPaint);
                }
            } else {
                // Bokeh mode starts from the sharp backup. The layer below draws the blurred
                // sourceBitmap, then uses DST_OUT with the mask to erase it where the mask is
                // opaque, so the backup shows there. bokehPaint's alpha applies to both draws.
                if (this.backupBitmap != null && !this.backupBitmap.isRecycled()) {
                    canvas.drawBitmap(this.backupBitmap, this.baseMatrix, (Paint)null);
                }

                if (this.maskBitmap != null && !this.maskBitmap.isRecycled() && this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                    if (!this.maskApplied) {
                        // The layer is bounded by clipRect, so the composite stays within the
                        // image area.
                        saveCount = canvas.saveLayer(this.clipRect, (Paint)null, 31);
                        canvas.drawBitmap(this.sourceBitmap, this.baseMatrix, this.bokehPaint);
                        this.bokehPaint.setXfermode(this.bokehXfermode);
                        canvas.drawBitmap(this.maskBitmap, this.baseMatrix, this.bokehPaint);
                        // The xfermode comes off at once because bokehPaint is shared with
                        // getResultBitmap.
                        this.bokehPaint.setXfermode(null);
                        canvas.restoreToCount(saveCount);
                    }

                    // Overlay: a colour wash over the image, cut away through overlayPaint's
                    // DST_OUT wherever the mask is opaque.
                    if (this.showOverlay && !this.maskApplied) {
                        saveCount = canvas.saveLayer(this.clipRect, (Paint)null, 31);
                        canvas.drawColor(this.overlayColor);
                        canvas.drawBitmap(this.maskBitmap, this.baseMatrix, this.overlayPaint);
                        canvas.restoreToCount(saveCount);
                    }
                }
            }

            if (this.magnifyEnabled && this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                // The four image corners, mapped through the fit and then the zoom, give the
                // magnifier the image's on-screen quad; a new array is made each frame.
                this.cornerPoints = new float[]{0.0F, 0.0F, (float)this.sourceBitmap.getWidth(), 0.0F, 0.0F, (float)this.sourceBitmap.getHeight(), (float)this.sourceBitmap.getWidth(), (float)this.sourceBitmap.getHeight()};
                this.baseMatrix.mapPoints(this.cornerPoints);
                this.zoomHelper.getMatrix().mapPoints(this.cornerPoints);
                if (this.magnifierView != null) {
                    this.magnifierView.setImageFloats(this.cornerPoints);
                }
            }

            if (this.drawing) {
                // Right after setPaintWidth, the cursor previews the new size at the view centre
                // in screen pixels, scaled by the zoom's x scale. Example: width 20, blurRadius 0
                // and zoom 2 give a circle of radius 20.
                if (this.widthChanged) {
                    // Preview of the brush size in the view centre, in screen coordinates
                    canvas.setMatrix((Matrix)null);
                    float diameter = this.paintWidth + this.blurRadius;
                    canvas.drawCircle((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), diameter * this.getMatrixScale(this.zoomHelper.getMatrix()) / 2.0F, this.cursorPaint);
                } else if (this.touchPointF.x > 8.0F && this.touchPointF.y > 8.0F) {
                    // Otherwise the cursor follows the last point in fitted view coordinates,
                    // which the zoomed canvas turns into screen space. It is hidden while the raw
                    // touch is within 8 pixels of the left or top edge.
                    canvas.drawCircle(this.lastX, this.lastY, (this.paintWidth + this.blurRadius) / 2.0F, this.cursorPaint);
                }
            }
        } else {
            super.onDraw(canvas);
        }

    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // baseMatrix is created only when null, so once the first fit exists a size change leaves
        // it as it was until clear().
        this.prepareMatrices();
    }

    public void setActionUpListener(FaceSegmentView.ActionUpListener listener) {
        this.actionUpListener = listener;
    }

    public void setAnimColor(int color) {
        this.animColor = color;
        this.overlayColor = color;
    }

    public void setBokehAlpha(float alpha) {
        // Has effect only in bokeh mode; alpha runs from 0 to 1.
        if (!this.optionMode) {
            this.setBokehPaintAlpha(alpha);
        }

    }

    public void setCoverColor(int color) {
        this.coverColor = color;
    }

    public void setDaubEnable(boolean enable) {
        this.daubEnabled = enable;
    }

    public void setDebug(boolean debug) {
        this.debugEnabled = debug;
    }

    public void setImage(Bitmap bitmap) {
        // The bitmap is kept, not copied, and clear() and applyBokeh later recycle it. A null or
        // recycled bitmap is ignored. clipRect is not rebuilt here, so it keeps the first image's
        // size until clear().
        if (bitmap != null && !bitmap.isRecycled()) {
            this.imageWidth = bitmap.getWidth();
            this.imageHeight = bitmap.getHeight();
            this.sourceBitmap = bitmap;
            this.invalidate();
        }

    }

    public void setMode(boolean brush) {
        // Chooses which path and paint the next drawing uses: brush paints brushColor, eraser
        // clears mask pixels.
        this.brushMode = brush;
        if (this.brushMode) {
            this.activePath = this.brushPath;
        } else {
            this.activePath = this.eraserPath;
        }

    }

    public void setMoveEnable(boolean enable) {
        this.moveEnabled = enable;
    }

    public void setOptionMode(boolean mode) {
        this.optionMode = mode;
        // Swaps the listener that ScaleHelper forwards touches to. Entering bokeh mode empties
        // both paths and points activePath at the brush path, leaving brushMode as it was.
        this.zoomHelper.setOnTouchListener(this.optionMode ? this.drawTouchListener : this.bokehTouchListener);
        if (!this.optionMode) {
            this.brushPath.reset();
            this.eraserPath.reset();
            this.activePath = this.brushPath;
        }

    }

    public void setPaintColor(int color) {
        this.cursorPaint.setColor(color);
    }

    public void setPaintWidth(float width) {
        // Sets the width on both paints, so it applies to the next stroke and to the width
        // recorded with it. It also flags the centre preview and asks for a repaint through
        // postInvalidate, which works from any thread.
        this.widthChanged = true;
        this.paintWidth = width;
        this.drawPaint.setStrokeWidth(width);
        this.eraserPaint.setStrokeWidth(width);
        if (this.magnifierView != null) {
            this.magnifierView.setPaintWidth(width);
        }

        this.postInvalidate();
    }

    /**
     * Returns true only when there is a live image and the view has been laid out; onDraw draws
     * nothing else otherwise. Example: a 1000x500 image in a 500x800 view gets scale 0.5 and a top
     * offset of (800 - 250) / 2 = 275.
     */
    private boolean prepareMatrices() {
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            if (this.sourceRect == null) {
                this.sourceRect = new RectF();
            }

            this.sourceRect.set(0.0F, 0.0F, (float)this.sourceBitmap.getWidth(), (float)this.sourceBitmap.getHeight());
            if (this.viewRect == null) {
                this.viewRect = new RectF();
            }

            if (this.getWidth() > 0 && this.getHeight() > 0) {
                this.viewRect.set(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
                if (this.baseMatrix == null) {
                    this.baseMatrix = new Matrix();
                    this.baseMatrix.setRectToRect(this.sourceRect, this.viewRect, Matrix.ScaleToFit.CENTER);
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void prepareClipRect() {
        // Maps the full image rect into view space and tells ScaleHelper where the image sits.
        // This happens once, so the bounds stay until clear() drops them.
        if (this.clipRect == null) {
            this.clipRect = new RectF();
            this.clipRect.set(0.0F, 0.0F, (float)this.imageWidth, (float)this.imageHeight);
            if (this.baseMatrix != null) {
                this.baseMatrix.mapRect(this.clipRect);
                this.zoomHelper.setImageRect(this.clipRect);
            }
        }

    }

    private void runCutout() {
        // Runs the engine cutout at most once per mask: cutDone is set only on success and reset
        // only in clear() and in resetCutout(), which makes a fresh mask.
        if (!this.cutDone) {
            long startTime = 0L;
            if (this.debugEnabled) {
                startTime = System.currentTimeMillis();
            }

            // The engine receives both the image and the mask; success is judged only by its
            // return value.
            boolean success = this.engine.cutout(this.sourceBitmap, this.maskBitmap);
            if (this.debugEnabled) {
                Log.e("FaceSegmentView", "cutcut costTime = " + (System.currentTimeMillis() - startTime) + "ms");
            }

            if (success) {
                this.cutDone = true;
            }
        }

    }

    public void init() {
        // Builds the paints, paths and ScaleHelper that every other method relies on. The eraser
        // paints with CLEAR, so its strokes make mask pixels fully transparent.
        this.cursorPaint = new Paint(1);
        this.inverseMatrix = new Matrix();
        this.touchPoint = new float[2];
        this.brushPath = new Path();
        this.eraserPath = new Path();
        this.setMode(true);
        this.maskPaint = new Paint(1);
        this.maskPaint.setAlpha(this.maskAlpha);
        this.eraserPaint = new Paint(1);
        this.eraserPaint.setColor(0);
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        this.eraserPaint.setStrokeWidth(strokeBaseWidth);
        this.eraserPaint.setAntiAlias(true);
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.drawPaint = new Paint(1);
        this.drawPaint.setColor(this.brushColor);
        this.drawPaint.setStyle(Paint.Style.STROKE);
        this.drawPaint.setStrokeJoin(Paint.Join.ROUND);
        this.drawPaint.setStrokeCap(Paint.Cap.ROUND);
        this.drawPaint.setStrokeWidth(strokeBaseWidth);
        this.drawPaint.setAntiAlias(true);
        this.bokehPaint = new Paint(1);
        this.bokehXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        // ScaleHelper takes the view's touches and forwards them to drawTouchListener, which
        // matches optionMode's default of cutout mode.
        this.zoomHelper = new ScaleHelper(this);
        this.zoomHelper.setGestureEnabled(false, true);
        this.zoomHelper.setOnTouchListener(this.drawTouchListener);
        // Example: density 2.0 gives 2.0 * 18 / 100 = 0.36.
        strokeBaseWidth = this.getResources().getDisplayMetrics().density * 18.0F / 100.0F;
        this.overlayPaint = new Paint(1);
        this.overlayPaint.setXfermode(this.bokehXfermode);
        if (Build.VERSION.SDK_INT <= 18) {
            this.setLayerType(1, (Paint)null);
        }

    }

    /**
     * Returns the view to its empty state. Matrices and clipRect are dropped so the next image is
     * fitted afresh; bitmaps are recycled, the engine is released, the zoom is reset and all
     * histories are emptied. Bitmaps handed out by getMaskImage, or by getResultBitmap in cutout
     * mode without an engine, end up recycled too.
     */
    public void clear() {
        this.clipRect = null;
        this.baseMatrix = null;
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
            this.animator = null;
        }

        if (this.drawPaint != null) {
            // Removes the blur that the first applyBokeh put on the brush, in step with
            // bokehApplied being reset below.
            this.drawPaint.setMaskFilter(null);
        }

        if (this.maskPaint != null) {
            this.maskPaint.setAlpha(178);
        }

        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }

        if (this.backupBitmap != null && !this.backupBitmap.isRecycled()) {
            this.backupBitmap.recycle();
            this.backupBitmap = null;
        }

        if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
            this.maskBitmap = null;
        }

        if (this.engine != null) {
            this.engine.release();
            this.engine = null;
        }

        if (this.zoomHelper != null) {
            this.zoomHelper.getMatrix().reset();
        }

        this.cutDone = false;
        this.bokehApplied = false;

        this.strokeHistory.clear();
        this.redoHistory.clear();

        this.undoStrokes.clear();
        this.redoStrokes.clear();

        this.maskCanvas = null;

        this.maskApplied = false;
    }

    /**
     * Moves the newest entry of the current mode's history onto its redo list, then rebuilds the
     * mask from the engine and replays what is left. Example: with three strokes, one undo replays
     * the first two. It repaints with invalidate on the main thread and postInvalidate elsewhere.
     */
    public void undo() {
        if (this.optionMode) {
            int index = this.strokeHistory.size() - 1;
            if (index >= 0) {
                FaceSegmentView.Stroke stroke = this.strokeHistory.remove(index);
                if (stroke != null) {
                    this.redoHistory.add(stroke);
                }
            }
        } else {
            int index = this.undoStrokes.size() - 1;
            if (index >= 0) {
                List<FaceSegmentView.Stroke> strokes = this.undoStrokes.remove(index);
                if (strokes != null) {
                    this.redoStrokes.add(strokes);
                }
            }
        }

        this.redrawHistory(this.maskBitmap);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.invalidate();
        } else {
            this.postInvalidate();
        }

    }

    /**
     * Makes a new output bitmap in each mode, except cutout mode without an engine, where
     * sourceBitmap itself is returned. Returns null when a needed bitmap is missing or recycled.
     */
    public Bitmap getResultBitmap() {
        Bitmap bitmap;
        Canvas canvas;
        if (this.optionMode) {
            if (this.maskBitmap != null && !this.maskBitmap.isRecycled() && this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                if (this.engine != null) {
                    Paint paint = new Paint();
                    int width = this.imageWidth;
                    int height = this.imageHeight;

                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);
                    canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, paint);
                    // Pixels pass through an int array of width * height entries so
                    // FaceSegmentEngine.apply can combine them with the mask; a 1000x1000 image
                    // needs one million ints.
                    int[] colors = new int[width * height];

                    bitmap.getPixels(colors, 0, width, 0, 0, width, height);
                    FaceSegmentEngine.apply(colors, this.maskBitmap);
                    bitmap.setPixels(colors, 0, width, 0, 0, width, height);
                    return bitmap;
                } else {
                    return this.sourceBitmap;
                }
            } else {
                return null;
            }
        } else {
            if (this.backupBitmap != null && !this.backupBitmap.isRecycled()) {
                if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
                    if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                        bitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(bitmap);
                        canvas.drawBitmap(this.backupBitmap, 0.0F, 0.0F, (Paint)null);
                        Bitmap maskLayer = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        // A local canvas over a copy of the mask; it shadows the maskCanvas field,
                        // which is left alone.
                        Canvas maskCanvas = new Canvas(maskLayer);
                        // bokehPaint carries the alpha from setBokehPaintAlpha into both draws on
                        // the copy.
                        maskCanvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, this.bokehPaint);
                        // SRC_OUT keeps the blurred source only where the mask is transparent and
                        // leaves transparency where it is opaque. The result is written into a
                        // copy of the mask, so the mask itself stays as it is.
                        this.bokehPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                        maskCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, this.bokehPaint);
                        this.bokehPaint.setXfermode(null);
                        // The composite lands on the sharp backup, which shows wherever the
                        // SRC_OUT step left transparency.
                        canvas.drawBitmap(maskLayer, 0.0F, 0.0F, (Paint)null);
                        return bitmap;
                    }
                }
            }

            return null;
        }
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
        this.postInvalidate();
    }

    private byte[] loadKernel(FaceSegmentView.BokehType type) throws IOException {
        byte[] kernel;
        // Returns the cached kernel when this type was the last one loaded. Otherwise it reads the
        // whole asset for the type, with Disk as the default branch, and caches it with the type.
        // IO errors reach the caller.
        if (this.bokehType == type && this.kernelBytes != null) {
            kernel = this.kernelBytes;
            return kernel;
        } else {
            String assetPath;
            switch (type) {
                case HEART:
                    assetPath = "defocusKernel/Heart";
                    break;
                case TRIANGLE:
                    assetPath = "defocusKernel/Triangle";
                    break;
                case HEXAGONAL:
                    assetPath = "defocusKernel/Hexagonal";
                    break;
                default:
                    assetPath = "defocusKernel/Disk";
            }

            InputStream kernelStream = this.getContext().getAssets().open(assetPath);
            ByteArrayOutputStream kernelOutputStream = new ByteArrayOutputStream();
            byte[] tmpReadBuffer = new byte[1024];

            int readLen;
            // Copies in 1024-byte chunks until read reports no more bytes.
            while((readLen = kernelStream.read(tmpReadBuffer)) > 0) {
                kernelOutputStream.write(tmpReadBuffer, 0, readLen);
                kernelOutputStream.flush();
            }

            kernel = kernelOutputStream.toByteArray();
            kernelStream.close();
            kernelOutputStream.close();
            this.kernelBytes = kernel;
            this.bokehType = type;
            return kernel;
        }
    }

    // type 1: something to undo, type 2: something to redo
    public boolean hasHistory(int type) {
        if (this.optionMode) {
            if (type == 1) {
                return !this.strokeHistory.isEmpty();
            }

            if (type == 2) {
                return !this.redoHistory.isEmpty();
            }
        } else {
            if (type == 1) {
                return !this.undoStrokes.isEmpty();
            }

            if (type == 2) {
                return !this.redoStrokes.isEmpty();
            }
        }

        // Any type other than 1 or 2 lands here.
        return false;
    }

    /**
     * Mirror of undo: moves the newest redo entry back into the history and rebuilds the mask. It
     * does not invalidate itself; the setPaintWidth calls in redrawHistory post a repaint for each
     * replayed entry.
     */
    public void redo() {
        if (this.optionMode) {
            int index = this.redoHistory.size() - 1;
            if (index >= 0) {
                FaceSegmentView.Stroke stroke = this.redoHistory.remove(index);
                if (stroke != null) {
                    this.strokeHistory.add(stroke);
                }
            }
        } else {
            int index = this.redoStrokes.size() - 1;
            if (index >= 0) {
                List<FaceSegmentView.Stroke> strokes = this.redoStrokes.remove(index);
                if (strokes != null) {
                    this.undoStrokes.add(strokes);
                }
            }
        }

        this.redrawHistory(this.maskBitmap);
    }

    // Restores the bitmap from the engine and replays all recorded strokes onto it
    private void redrawHistory(Bitmap bitmap) {
        Canvas canvas;
        // For the live mask the old canvas is reused, since its matrix already maps view
        // coordinates to mask pixels. Any other bitmap gets a new canvas with the same mapping
        // when its first stroke is drawn.
        if (bitmap == this.maskBitmap) {
            canvas = this.maskCanvas;
        } else {
            canvas = null;
        }

        // Slot 1 in cutout mode, slot 2 in bokeh mode, where applyBokeh stored the mask with
        // setBitmap. The bitmap is overwritten before the replay, so only strokes still in history
        // end up on it.
        this.engine.getBitmap(bitmap, this.optionMode ? 1 : 2);

        // Clearing maskCanvas makes drawCurrentPath build a new one next time; the local canvas
        // keeps the old one for this replay.
        this.maskCanvas = null;
        this.brushPath.reset();
        this.eraserPath.reset();

        Stroke stroke;
        if (this.optionMode) {
            Iterator<Stroke> iterator1 = this.strokeHistory.iterator();

            while(iterator1.hasNext()) {
                stroke = iterator1.next();
                if (stroke != null) {
                    // Each stroke is drawn at the width it was recorded with.
                    this.drawPaint.setStrokeWidth(stroke.width);
                    this.eraserPaint.setStrokeWidth(stroke.width);
                    if (this.magnifierView != null) {
                        this.magnifierView.setPaintWidth(stroke.width);
                    }

                    this.brushPath.reset();
                    this.eraserPath.reset();
                    if (stroke.isBrush) {
                        this.brushPath.set(stroke.path);
                    } else {
                        this.eraserPath.set(stroke.path);
                    }

                    // setMode points activePath at the path just filled and selects the paint used
                    // below.
                    this.setMode(stroke.isBrush);
                    RectF src;
                    Matrix matrix;
                    if (canvas == null && bitmap != null) {
                        canvas = new Canvas(bitmap);

                        // Same mapping as drawCurrentPath: the image rect in view space is
                        // stretched back onto image pixels, which undoes baseMatrix. Example: with
                        // fit scale 0.5 and top offset 275, view point (100, 400) lands on pixel
                        // (200, 250).
                        src = new RectF(0.0F, 0.0F, this.imageWidth, this.imageHeight);
                        this.prepareMatrices();
                        this.baseMatrix.mapRect(src);
                        RectF dst = new RectF(0.0F, 0.0F, this.imageWidth, this.imageHeight);
                        matrix = new Matrix();
                        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                        canvas.setMatrix(matrix);
                    }

                    if (canvas != null) {
                        canvas.drawPath(this.activePath, this.brushMode ? this.drawPaint : this.eraserPaint);
                    }

                    // Restores the user's width; this also marks widthChanged and posts a repaint.
                    this.setPaintWidth(this.paintWidth);
                }
            }
        } else {
            Iterator<List<Stroke>> iterator = this.undoStrokes.iterator();

            while(iterator.hasNext()) {
                Iterator<Stroke> iterator2 = iterator.next().iterator();

                while(iterator2.hasNext()) {
                    stroke = iterator2.next();
                    if (stroke != null) {
                        this.drawPaint.setStrokeWidth(stroke.width);
                        this.eraserPaint.setStrokeWidth(stroke.width);
                        if (this.magnifierView != null) {
                            this.magnifierView.setPaintWidth(stroke.width);
                        }

                        this.brushPath.reset();
                        this.eraserPath.reset();
                        if (stroke.isBrush) {
                            this.brushPath.set(stroke.path);
                        } else {
                            this.eraserPath.set(stroke.path);
                        }

                        this.setMode(stroke.isBrush);
                        RectF src;
                        Matrix matrix;
                        if (canvas == null && bitmap != null) {
                            canvas = new Canvas(bitmap);
                            src = new RectF(0.0F, 0.0F, this.imageWidth, this.imageHeight);

                            this.prepareMatrices();
                            this.baseMatrix.mapRect(src);

                            RectF dst = new RectF(0.0F, 0.0F, this.imageWidth, this.imageHeight);
                            matrix = new Matrix();
                            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                            canvas.setMatrix(matrix);
                        }

                        if (canvas != null) {
                            canvas.drawPath(this.activePath, this.brushMode ? this.drawPaint : this.eraserPaint);
                        }
                    }
                }

                // In bokeh mode the width is restored once per gesture group.
                this.setPaintWidth(this.paintWidth);
            }
        }

    }

    /**
     * Reblurs at a new radius with the kernel type last loaded; returns false in cutout mode.
     */
    public boolean applyBokehRadius(int radius) {
        return !this.optionMode ? this.applyBokeh(radius, this.bokehType) : false;
    }

    /**
     * Creates the engine if needed and gives the view a new mask the size of the given image,
     * filled with brushColor. A null or recycled image leaves the mask as it was.
     */
    private void prepareEngine(Bitmap bmp) {
        if (this.engine == null) {
            this.engine = new FaceSegmentEngine(this.getContext());
        }

        if (bmp != null && !bmp.isRecycled()) {
            Bitmap newBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(this.brushColor);
            this.setMaskImage(newBitmap);
        }

    }

    /**
     * Draws activePath onto the mask, building the canvas and its view-to-pixel matrix on first
     * use after the mask changes; without a mask it does nothing.
     */
    public void drawCurrentPath() {
        if (this.maskCanvas == null && this.maskBitmap != null) {
            this.maskCanvas = new Canvas(this.maskBitmap);
            RectF src = new RectF(0.0F, 0.0F, (float)this.maskBitmap.getWidth(), (float)this.maskBitmap.getHeight());
            this.prepareMatrices();
            this.baseMatrix.mapRect(src);
            RectF dst = new RectF(0.0F, 0.0F, (float)this.maskBitmap.getWidth(), (float)this.maskBitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
            this.maskCanvas.setMatrix(matrix);
        }

        if (this.maskCanvas != null) {
            this.maskCanvas.drawPath(this.activePath, this.brushMode ? this.drawPaint : this.eraserPaint);
        }

    }

    public void setMagnifyEnabled(boolean enabled) {
        this.magnifyEnabled = enabled;
    }

    /**
     * In cutout mode, true bakes the mask into sourceBitmap with coverColor and false reloads
     * sourceBitmap from engine slot 0. Without a live mask, image or engine the call is ignored
     * and nothing repaints. In bokeh mode it only flips the flag that hides the blur composite.
     */
    public void setMaskApplied(boolean applied) {
        if (this.optionMode) {
            if (this.maskBitmap == null || this.maskBitmap.isRecycled() || this.sourceBitmap == null || this.sourceBitmap.isRecycled() || this.engine == null) {
                return;
            }

            this.maskApplied = applied;
            if (this.maskApplied) {
                FaceSegmentEngine.apply(this.sourceBitmap, this.maskBitmap, this.coverColor);
            } else {
                this.engine.getBitmap(this.sourceBitmap, 0);
            }
        } else {
            this.maskApplied = applied;
        }

        this.invalidate();
    }

    /**
     * Bokeh mode only. Renders a blurred image from the engine's slot 0 copy, swaps it in as
     * sourceBitmap and keeps a sharp backup for onDraw; radius 0 swaps in the unblurred copy. The
     * first successful call stores the mask in slot 2 and softens the brush; later calls rebuild
     * the mask from slot 2 plus the bokeh history. Returns false in cutout mode, without a live
     * image and mask, or if the kernel cannot be read.
     */
    public boolean applyBokeh(int progress, FaceSegmentView.BokehType bokehType) {
        if (this.optionMode) {
            return false;
        }

        this.bokehRadius = progress;
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled() && this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            if (this.backupBitmap == null || this.backupBitmap.isRecycled()) {
                this.backupBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            // A fresh bitmap each call, filled from engine slot 0, so the blur starts from that
            // copy and never from an earlier blurred result.
            Bitmap resultBitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
            this.engine.getBitmap(resultBitmap, 0);
            if (this.bokehRadius == 0) {
                this.sourceBitmap.recycle();
                this.sourceBitmap = resultBitmap;
                this.postInvalidate();
                return true;
            }

            byte[] kernel = null;
            try {
                kernel = this.loadKernel(bokehType);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (kernel == null) {
                return false;
            }

            Bitmap maskTemp;
            if (this.bokehApplied) {
                maskTemp = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
                this.engine.getBitmap(maskTemp, 2);
            } else {
                this.engine.setBitmap(this.maskBitmap, 2);
                maskTemp = this.maskBitmap;
            }

            long startTime = 0L;
            if (this.debugEnabled) {
                startTime = System.currentTimeMillis();
            }

            this.engine.processBokehEffect(resultBitmap, maskTemp, kernel, progress);
            if (this.debugEnabled) {
                Log.e("FaceSegmentView", "bokeh costTime = " + (System.currentTimeMillis() - startTime) + "ms");
            }

            // Later calls replay the bokeh gestures onto the fresh mask copy. The first call
            // instead turns on the soft brush and brush mode.
            if (this.bokehApplied) {
                this.redrawHistory(maskTemp);
            } else {
                this.bokehApplied = true;
                // Example: density 2.0 gives 2.0 * 12 + 0.5 = 24.5 pixels of blur, which is also
                // added to the cursor size.
                this.blurRadius = this.getResources().getDisplayMetrics().density * 12.0F + 0.5F;
                this.drawPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
                this.setMode(true);
            }

            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                this.sourceBitmap.recycle();
                this.sourceBitmap = resultBitmap;
            }

            // The rebuilt mask is swapped in only when a new one was made. redrawHistory has
            // already dropped maskCanvas, so the next stroke gets a canvas on the new mask.
            if (maskTemp != this.maskBitmap && this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
                this.maskBitmap.recycle();
                this.maskBitmap = maskTemp;
            }

            this.postInvalidate();
            return true;
        } else {
            return false;
        }
    }

    public FaceSegmentView(Context context) {
        super(context);
        Color.parseColor("#60ffffff");
        // init() builds the paints, paths and ScaleHelper used by every other method.
        this.init();
    }

    public FaceSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Color.parseColor("#60ffffff");
        this.init();
    }

    public void setBokehPaintAlpha(float alpha) {
        // Maps 0..1 to 0..255, truncating: 0.5 gives 127.
        this.bokehPaint.setAlpha((int)(255.0F * alpha));
        this.postInvalidate();
    }

    public boolean applyBokeh(FaceSegmentView.BokehType type) {
        // Reblurs at the stored radius with a new kernel type.
        return !this.optionMode ? this.applyBokeh(this.bokehRadius, type) : false;
    }

    public void setMagnifier(MagnifierView magnifier) {
        // Links the magnifier back to this view and sends it the base width, which also resets
        // paintWidth on this view.
        this.magnifierView = magnifier;
        if (this.magnifierView != null) {
            this.magnifierView.setDisplayView(this);
            this.setPaintWidth(strokeBaseWidth);
        }

    }

    /**
     * Reads the matrix's x scale entry, which equals the zoom factor as long as the matrix has no
     * rotation or skew.
     */
    private float getMatrixScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[0];
    }

    /**
     * Starts over with a new engine and a fresh brushColor-filled mask for the current image, then
     * runs the cutout on them and asks for a repaint.
     */
    public void resetCutout() {
        if (this.engine != null) {
            this.engine.release();
            this.engine = null;
        }

        this.prepareEngine(this.sourceBitmap);
        // The fresh engine and mask need a cutout of their own.
        this.cutDone = false;
        this.runCutout();
        this.postInvalidate();
    }

    /**
     * Selects which kernel asset loadKernel reads.
     */
    public enum BokehType {
        DISK,
        HEART,
        HEXAGONAL,
        TRIANGLE
    }

    /**
     * Called after each lift that either touch listener accepts as the end of a stroke.
     */
    public interface ActionUpListener {
        void onActionUp();
    }

    /**
     * One recorded piece of painting: its path in fitted view coordinates, whether it was brush or
     * eraser, and the stroke width at the time. The listeners pass in a copy of activePath, so
     * later edits to activePath leave it unchanged.
     */
    class Stroke {
        boolean isBrush;
        Path path;
        float width;

        public Stroke(boolean isBrush, Path path, float width) {
            this.isBrush = isBrush;
            this.path = path;
            this.width = width;
        }
    }
}
