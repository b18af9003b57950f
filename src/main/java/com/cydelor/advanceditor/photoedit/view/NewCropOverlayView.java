/*
 * Draws a crop window over a bitmap and lets the user resize it, either by dragging a handle with
 * one finger or by spreading or pinching two fingers. The four sides of the window are read from
 * and written to the Edge constants, not kept in this view, so drawing, handle updates and
 * isBigEnough all share that state. setBitmapRect has to run first. It stores the area the bitmap
 * is drawn into, places the first window and sets the initialized flag that later setters check
 * before rebuilding. Single-finger and two-finger touches take separate paths, and both end in
 * invalidate so onDraw repaints.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.advanceditor.photoedit.util.PaintFactory;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.editor.crop.cropwindow.edge.Edge;
import com.cydelor.editor.crop.cropwindow.handle.Handle;
import com.cydelor.editor.crop.util.CropMath;
import com.cydelor.editor.crop.util.CropUtils;

public class NewCropOverlayView extends View {
    private static final float INSET_START;
    private static final float INSET_END;
    /**
     * Copied from the stroke width of cornerPaint. Every corner line and side bar is shifted
     * outward by this amount, or half of it, so it sits outside the border.
     */
    public float cornerStrokeWidth;
    private Paint borderPaint;
    private Paint gridPaint;
    private Paint overlayPaint;
    private Paint sizeTextPaint;
    private Paint cornerPaint;

    /**
     * 0 never shows the thirds grid, 1 shows it only while a handle is pressed, and 2 always shows
     * it. setGuidelines rejects any other value, and initPaints starts it at 1.
     */
    private int guidelineMode;
    /**
     * Handle found under the finger at ACTION_DOWN, or null when the press missed every handle.
     * Moves are ignored while it is null.
     */
    private Handle pressedHandle;

    private Bitmap imageBitmap = null;
    private Paint bitmapPaint;
    /**
     * Area the bitmap is drawn into, and the bound passed to every handle update. It is stored
     * exactly as it is passed in.
     */
    private Rect bitmapRect;
    private boolean fixedAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * Width over height, 1.0 at start. initCropWindow may overwrite it when the window is clamped
     * to 220 pixels.
     */
    private float targetAspectRatio = (float) aspectRatioX / (float) aspectRatioY;

    /**
     * Offset from CropUtils.touchOffsetFor at press time, added to every move coordinate of the
     * same drag.
     */
    private Pair<Float, Float> touchOffset;
    private float touchTolerance;
    private float snapDistance;

    /**
     * Set by the first initCropWindow. The ratio, fixed-ratio and guideline setters rebuild the
     * window only once it is true.
     */
    private boolean initialized = false;
    /**
     * Finger spans from the last two-finger move. Both being 0 means no baseline yet, and
     * onActionUp resets them.
     */
    private float previousSpanX = 0f;
    private float previousSpanY = 0f;
    /**
     * Stays true from the first two-finger move until up or cancel, so the rest of that gesture
     * keeps going to onOtherTouch even after one finger lifts.
     */
    private boolean multiTouchActive = false;

    private float cornerLength;
    private float edgeHandleLength;

    /**
     * Multipliers from the on-screen crop size to the numbers shown in the size text. Only
     * drawDimensionText reads them.
     */
    private float bitmapScaleX = 1f;
    private float bitmapScaleY = 1f;

    private boolean dimensionsVisible = false;
    /**
     * A single instance, so removeCallbacks can cancel a pending hide before another is posted.
     */
    private Runnable resetRunnable = new ResetRunnable();

    static {
        // For example, a screen width of 1080 and a border width of 4 give INSET_START = 540 - 2 =
        // 538 and INSET_END = 540 + 538 = 1078.
        float screenWidth = PaintFactory.screenWidth();
        float borderWidth = PaintFactory.borderWidth();
        float halfScreenWidth = screenWidth / 2.0F;
        INSET_START = halfScreenWidth - borderWidth / 2.0F;
        INSET_END = halfScreenWidth + INSET_START;
    }

    public NewCropOverlayView(Context context) {
        super(context);
        initPaints(context);
    }

    public NewCropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is skipped when it is missing or recycled, but the overlay and the window are
        // still drawn.
        if (bitmapRect != null) {
            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                canvas.drawBitmap(imageBitmap, null, bitmapRect, bitmapPaint);
            }
        }

        // Each later layer paints over the earlier ones: the dim overlay covers the bitmap, then
        // the grid, border, handles and text go on top.
        if (bitmapRect != null) {
            drawOuterOverlay(canvas, bitmapRect);
        }

        // The grid appears only when both sides are at least 100 pixels: always in mode 2, and in
        // mode 1 only during a drag.
        if (isBigEnough()) {
            if (guidelineMode == 2) {
                drawGuidelines(canvas);
            } else if (guidelineMode == 1 && pressedHandle != null) {
                drawGuidelines(canvas);
            }
        }
        canvas.drawRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(),
                Edge.BOTTOM.getCoordinate(), borderPaint);
        drawCorners(canvas);
        drawCenterHandles(canvas);
        drawDimensionText(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Once two fingers are seen, or a two-finger gesture is still running, events skip the
        // single-finger path entirely.
        if (event.getPointerCount() > 1 || multiTouchActive) {
            return this.onOtherTouch(event);
        }
        switch (event.getAction()) {
            // Every down returns true, even one that hits no handle, so the following move and up
            // events keep coming to this view.
            case MotionEvent.ACTION_DOWN:
                onActionDown(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_MOVE:
                onActionMove(event.getX(), event.getY());
                // Stops the parent from taking over the gesture, for example to scroll, while the
                // window is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept again, then clears the drag state and schedules hiding
                // of the size text.
                getParent().requestDisallowInterceptTouchEvent(false);
                onActionUp();
                return true;

            default:
                return false;
        }
    }

    protected boolean onOtherTouch(MotionEvent event) {
        // Only move, up and cancel are handled here. Any other multi-pointer action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                onMultiTouchMove(event);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                onActionUp();
                return true;
        }
        return false;
    }

    /**
     * Does nothing until setBitmapRect has run, because before then there is no rectangle to place
     * the window in.
     */
    public void resetCropWindow() {
        if (initialized) {
            initCropWindow(bitmapRect);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds the window from the stored bitmapRect. The rectangle itself is not recalculated
        // for the new size, and any crop the user made is replaced.
        if (bitmapRect != null) {
            initCropWindow(bitmapRect);
        }
    }

    public void showDimensionsTemporarily() {
        // Cancelling first means repeated calls restart the 1000 ms timer, so an older post cannot
        // hide the text early.
        removeCallbacks(resetRunnable);
        dimensionsVisible = true;
        invalidate();
        postDelayed(resetRunnable, 1000);
    }

    public void setAspectRatioX(int aspectRatioX) {
        // Zero or negative values are rejected before anything is stored.
        if (aspectRatioX <= 0) {
            throw new IllegalArgumentException(
                    "Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        // The ratio is recomputed from both parts, so X 16 with Y 9 gives about 1.78. The window
        // is rebuilt only if it is already initialized, which replaces the current crop.
        targetAspectRatio = (float) this.aspectRatioX / (float) aspectRatioY;

        if (initialized) {
            initCropWindow(bitmapRect);
            invalidate();
        }
    }

    public void setAspectRatioY(int aspectRatioY) {
        if (aspectRatioY <= 0) {
            throw new IllegalArgumentException(
                    "Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioY = aspectRatioY;
        targetAspectRatio = (float) aspectRatioX / (float) this.aspectRatioY;

        if (initialized) {
            initCropWindow(bitmapRect);
            invalidate();
        }
    }

    public void setBitmapRect(Rect rect) {
        // Always places a fresh window in the new rectangle and marks the view initialized. It
        // does not invalidate, so no redraw is requested here.
        bitmapRect = rect;
        initCropWindow(rect);
    }

    public void setBitmapScale(float scaleX, float scaleY) {
        // Takes effect at the next redraw of the size text; nothing is invalidated here.
        this.bitmapScaleX = scaleX;
        this.bitmapScaleY = scaleY;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        fixedAspectRatio = fixAspectRatio;
        if (initialized) {
            initCropWindow(bitmapRect);
            invalidate();
        }
    }

    public void setGuidelines(int guidelines) {
        // Checked before storing. The window is rebuilt only if already initialized, which also
        // resets any crop the user made.
        if (guidelines < 0 || guidelines > 2) {
            throw new IllegalArgumentException(
                    "Guideline value must be set between 0 and 2. See documentation.");
        }
        guidelineMode = guidelines;
        if (initialized) {
            initCropWindow(bitmapRect);
            invalidate();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Only the bitmap reference changes; the crop window and bitmapRect stay as they are.
        imageBitmap = bitmap;
        invalidate();
    }

    public void setInitialAttributeValues(int guidelines, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        // Values are checked and stored in order, so a bad aspectRatioY throws after guidelines,
        // the fixed flag and aspectRatioX have already been stored.
        if (guidelines < 0 || guidelines > 2) {
            throw new IllegalArgumentException(
                    "Guideline value must be set between 0 and 2. See documentation.");
        }
        guidelineMode = guidelines;

        fixedAspectRatio = fixAspectRatio;

        if (aspectRatioX <= 0) {
            throw new IllegalArgumentException(
                    "Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        targetAspectRatio = (float) this.aspectRatioX / (float) this.aspectRatioY;

        if (aspectRatioY <= 0) {
            throw new IllegalArgumentException(
                    "Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioY = aspectRatioY;
        // Unlike the single setters, this neither rebuilds the window nor invalidates. The values
        // take effect at the next initCropWindow.
        targetAspectRatio = (float) aspectRatioX / (float) this.aspectRatioY;
    }

    /**
     * Dims the bitmap area outside the window as four bands. Full-width strips go above and below
     * the window, then left and right strips cover only the span between its top and bottom, so no
     * area is painted twice.
     */
    private void drawOuterOverlay(Canvas canvas, Rect rect) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        canvas.drawRect(rect.left, rect.top, rect.right, top, overlayPaint);
        canvas.drawRect(rect.left, bottom, rect.right, rect.bottom, overlayPaint);
        canvas.drawRect(rect.left, top, left, bottom, overlayPaint);
        canvas.drawRect(right, top, rect.right, bottom, overlayPaint);
    }

    private void drawCorners(Canvas canvas) {
        // Each corner is two lines of cornerLength. A line running along a side is placed half a
        // stroke outside so its stroke is centered there. It also starts a full stroke out, so it
        // meets the outer end of the other line.
        float lineOffset = cornerStrokeWidth;
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        //top-left corner
        canvas.drawLine(
                left - lineOffset / 2,
                top - lineOffset,
                left - lineOffset / 2,
                top - lineOffset + cornerLength,
                cornerPaint
        );

        canvas.drawLine(
                left - lineOffset,
                top - lineOffset / 2,
                left - lineOffset + cornerLength,
                top - lineOffset / 2,
                cornerPaint
        );

        //top-right corner
        canvas.drawLine(
                right + lineOffset / 2,
                top - lineOffset,
                right + lineOffset / 2,
                top - lineOffset + cornerLength,
                cornerPaint
        );

        // Right-hand lines run leftward from the outer corner, which is why cornerLength is
        // subtracted.
        canvas.drawLine(
                right + lineOffset,
                top - lineOffset / 2,
                right + lineOffset - cornerLength,
                top - lineOffset / 2,
                cornerPaint
        );

        //bottom-left corner
        canvas.drawLine(
                left - lineOffset / 2,
                bottom + lineOffset,
                left - lineOffset / 2,
                bottom + lineOffset - cornerLength,
                cornerPaint
        );

        canvas.drawLine(
                left - lineOffset,
                bottom + lineOffset / 2,
                left - lineOffset + cornerLength,
                bottom + lineOffset / 2,
                cornerPaint
        );

        //bottom-right corner
        canvas.drawLine(
                right + lineOffset / 2,
                bottom + lineOffset,
                right + lineOffset / 2,
                bottom + lineOffset - cornerLength,
                cornerPaint
        );

        // Bottom-right mirrors top-left on both axes: it starts a stroke to the right of and below
        // the corner, and runs left and up.
        canvas.drawLine(
                right + lineOffset,
                bottom + lineOffset / 2,
                right + lineOffset - cornerLength,
                bottom + lineOffset / 2,
                cornerPaint
        );
    }

    /**
     * Draws a short bar at the middle of each side, 2 × edgeHandleLength long and half a stroke
     * outside the border, with the same paint as the corners.
     */
    private void drawCenterHandles(Canvas canvas) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        float lineOffset = cornerStrokeWidth;

        canvas.drawLine(
                centerX - edgeHandleLength,
                top - lineOffset / 2,
                centerX + edgeHandleLength,
                top - lineOffset / 2,
                cornerPaint
        );

        canvas.drawLine(
                left - lineOffset / 2,
                centerY - edgeHandleLength,
                left - lineOffset / 2,
                centerY + edgeHandleLength,
                cornerPaint
        );
        canvas.drawLine(
                right + lineOffset / 2,
                centerY - edgeHandleLength,
                right + lineOffset / 2,
                centerY + edgeHandleLength,
                cornerPaint
        );
        canvas.drawLine(
                centerX - edgeHandleLength,
                bottom + lineOffset / 2,
                centerX + edgeHandleLength,
                bottom + lineOffset / 2,
                cornerPaint
        );
    }

    private void drawDimensionText(Canvas canvas) {
        if (dimensionsVisible) {
            float left = Edge.LEFT.getCoordinate();
            float top = Edge.TOP.getCoordinate();
            float right = Edge.RIGHT.getCoordinate();
            float bottom = Edge.BOTTOM.getCoordinate();
            float centerX = (left + right) / 2;
            float centerY = (top + bottom) / 2;

            // Scales the window size and truncates it to whole numbers, so a 300 × 298 window with
            // both scales at 2 shows 600×596.
            int originalWidth = (int) (bitmapScaleX * Edge.getWidth());
            int originalHeight = (int) (bitmapScaleY * Edge.getHeight());
            // With a 10:10 ratio both figures show the smaller value, so that example would read
            // 596×596.
            if (aspectRatioX == 10 && aspectRatioY == 10) {
                originalHeight = originalWidth = Math.min(originalWidth, originalHeight);
            }

            String text = originalWidth + "×" + originalHeight;
            // The paint is center-aligned, so x is the window's center. Adding half the text size
            // lowers the baseline so the text sits roughly centered vertically.
            canvas.drawText(
                    text,
                    centerX,
                    centerY + sizeTextPaint.getTextSize() / 2,
                    sizeTextPaint
            );
        }
    }

    private void drawGuidelines(Canvas canvas) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // Thirds grid: for a window 300 wide starting at x 50, the vertical lines fall at 150 and
        // 250. Rows are placed the same way from the height. All four lines go into one Path and
        // are drawn in one call.
        float oneThirdCropWidth = Edge.getWidth() / 3;

        float x1 = left + oneThirdCropWidth;
        Path guideLinePath = new Path();
        guideLinePath.moveTo(x1, top);
        guideLinePath.lineTo(x1, bottom);
        float x2 = right - oneThirdCropWidth;
        guideLinePath.moveTo(x2, top);
        guideLinePath.lineTo(x2, bottom);

        float oneThirdCropHeight = Edge.getHeight() / 3;
        float y1 = top + oneThirdCropHeight;
        guideLinePath.moveTo(left, y1);
        guideLinePath.lineTo(right, y1);
        float y2 = bottom - oneThirdCropHeight;
        guideLinePath.moveTo(left, y2);
        guideLinePath.lineTo(right, y2);

        canvas.drawPath(guideLinePath, gridPaint);
    }

    private void initPaints(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Sets how close a press must be to a handle for findHandle to pick it.
        touchTolerance = CropUtils.getTouchTolerance(context);
        snapDistance = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6,
                displayMetrics
        );

        borderPaint = PaintFactory.createBorderPaint(context);
        gridPaint = PaintFactory.createGridPaint(context);
        overlayPaint = PaintFactory.createOverlayPaint(context);
        cornerPaint = PaintFactory.createCornerPaint(context);

        float maxTouchDistFromBorder = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                INSET_START,
                displayMetrics
        );
        float minDistBetweenTouches = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                INSET_END,
                displayMetrics
        );
        // The lengths below are given in dip and converted to pixels for the current screen
        // density.
        cornerLength = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20,
                displayMetrics
        );
        // Half the length of each side bar, which extends this far on either side of the side's
        // midpoint.
        edgeHandleLength = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                15,
                displayMetrics
        );
        guidelineMode = 1;
        // Read only after cornerPaint exists, since every handle offset depends on it.
        cornerStrokeWidth = cornerPaint.getStrokeWidth();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setAntiAlias(true);

        sizeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        sizeTextPaint.setAntiAlias(true);
        sizeTextPaint.setColor(Color.WHITE);
        // A grey shadow with radius 3, offset 3 pixels to the right, is drawn under the white
        // text.
        sizeTextPaint.setShadowLayer(3, 3, 0, Color.parseColor("#808080"));
        sizeTextPaint.setTextSize(DensityUtil.dpToPx(context, 15));
        sizeTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void initCropWindow(Rect rect) {
        // Any call marks the view initialized, so from then on the setters rebuild the window.
        if (!initialized) {
            initialized = true;
        }

        // With a fixed ratio, the window spans the full height when the bitmap area is wider than
        // the target, and the full width otherwise. The other size comes from the ratio.
        if (fixedAspectRatio) {
            if (CropMath.aspectRatioOf(rect) > targetAspectRatio) {
                Edge.TOP.setCoordinate(rect.top);
                Edge.BOTTOM.setCoordinate(rect.bottom);

                // The window is centered on the view's own midpoint, not on the midpoint of the
                // bitmap rectangle.
                float centerX = getWidth() / 2.0F;
                // Width never goes below 220 pixels. When it lands on exactly 220, the target
                // ratio is reset to match, so a height of 800 gives 220 / 800 = 0.275, and later
                // drags keep that ratio.
                float cropWidth = Math.max(
                        220,
                        CropMath.widthFromRatio(
                                Edge.TOP.getCoordinate(),
                                Edge.BOTTOM.getCoordinate(),
                                targetAspectRatio
                        )
                );

                if (cropWidth == 220) {
                    targetAspectRatio =
                            220 / (Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate());
                }
                Edge.LEFT.setCoordinate(centerX - cropWidth / 2);
                Edge.RIGHT.setCoordinate(centerX + cropWidth / 2);
            } else {
                Edge.LEFT.setCoordinate(rect.left);
                Edge.RIGHT.setCoordinate(rect.right);

                float centerY = getHeight() / 2.0F;
                // The same rule applies across: height is at least 220, and when it is 220 the
                // ratio becomes width / 220, so 660 / 220 = 3.
                float cropHeight = Math.max(
                        220,
                        CropMath.heightFromRatio(
                                Edge.LEFT.getCoordinate(),
                                Edge.RIGHT.getCoordinate(),
                                targetAspectRatio
                        )
                );

                if (cropHeight == 220) {
                    targetAspectRatio = (Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate()) / 220;
                }
                Edge.TOP.setCoordinate(centerY - cropHeight / 2);
                Edge.BOTTOM.setCoordinate(centerY + cropHeight / 2);
            }
        } else {
            // Without a fixed ratio the window is inset 10% on each side, so a 1000 × 800
            // rectangle at the origin gives left 100, top 80, right 900 and bottom 720.
            float offsetX = rect.width() * 0.1f;
            float offsetY = rect.height() * 0.1f;

            Edge.LEFT.setCoordinate(rect.left + offsetX);
            Edge.TOP.setCoordinate(rect.top + offsetY);
            Edge.RIGHT.setCoordinate(rect.right - offsetX);
            Edge.BOTTOM.setCoordinate(rect.bottom - offsetY);
        }
    }

    /**
     * Static because it reads only the Edge constants. It returns true only when both width and
     * height are at least 100 pixels.
     */
    public static boolean isBigEnough() {
        if ((Math.abs(Edge.LEFT.getCoordinate() - Edge.RIGHT.getCoordinate()) < 100)
                || (Math.abs(Edge.TOP.getCoordinate() - Edge.BOTTOM.getCoordinate()) < 100)) {
            return false;
        }
        return true;
    }

    private void onActionDown(float x, float y) {
        Log.v("CropOverlayView", "onActionDown");

        // Cancelling a pending hide keeps the size text visible for the whole touch; onActionUp
        // posts the hide again.
        removeCallbacks(resetRunnable);
        dimensionsVisible = true;

        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        // Matches the press against the current window edges within touchTolerance. A press away
        // from every handle leaves pressedHandle null and triggers no redraw.
        pressedHandle = CropUtils.findHandle(
                x,
                y,
                left,
                top,
                right,
                bottom,
                touchTolerance
        );
        if (pressedHandle != null) {
            touchOffset = CropUtils.touchOffsetFor(pressedHandle, x, y, left, top, right, bottom);
            invalidate();
        }
    }

    @SuppressLint("NewApi")
    private void onActionMove(float x, float y) {
        if (pressedHandle != null) {
            Log.v("CropOverlayView", "onActionMove");
            // Adding the stored offset keeps the grabbed edge at the same distance from the finger
            // that it had at press time.
            float newX = x + touchOffset.first;
            float newY = y + touchOffset.second;
            // The fixed-ratio overload also receives targetAspectRatio; both overloads get
            // bitmapRect and snapDistance.
            if (fixedAspectRatio) {
                pressedHandle.updateCropWindow(newX, newY, targetAspectRatio, bitmapRect, snapDistance);
            } else {
                pressedHandle.updateCropWindow(newX, newY, bitmapRect, snapDistance);
            }
            invalidate();
        }
    }

    private void onActionUp() {
        Log.v("CropOverlayView", "onActionUp");
        // Clears the two-finger baseline and flag, so the next gesture starts fresh on either
        // path.
        previousSpanX = 0f;
        previousSpanY = 0f;
        multiTouchActive = false;
        if (pressedHandle != null) {
            pressedHandle = null;
            invalidate();
        }
        // The size text is hidden 1000 ms later.
        postDelayed(resetRunnable, 1000);
    }

    private void onMultiTouchMove(MotionEvent event) {
        multiTouchActive = true;
        // Each span is the absolute distance between the first two pointers on one axis; any
        // further pointers are ignored.
        if (event.getPointerCount() >= 2) {
            float currentSpanX = Math.abs(event.getX(0) - event.getX(1));
            float currentSpanY = Math.abs(event.getY(0) - event.getY(1));

            // The first move only records the baseline, so the window does not jump by the whole
            // starting distance between the fingers.
            if (previousSpanX == 0 && previousSpanY == 0) {
                previousSpanX = currentSpanX;
                previousSpanY = currentSpanY;
                Log.v("CropOverlayView", "onMuiltTouchActionMove");
            } else {
                // Each side moves by the full span change, so the window changes by twice that
                // amount. If span X goes from 200 to 230, left moves 30 out and right moves 30
                // out, making it 60 wider; pinching in shrinks it the same way.
                float left = Edge.LEFT.getCoordinate() - (currentSpanX - previousSpanX);
                float top = Edge.TOP.getCoordinate() - (currentSpanY - previousSpanY);
                float right = Edge.RIGHT.getCoordinate() + (currentSpanX - previousSpanX);
                float bottom = Edge.BOTTOM.getCoordinate() + (currentSpanY - previousSpanY);

                Log.v("CropOverlayView", "onMuiltTouchActionMove\uff1a" + left + "," + top + "," + right + "," + bottom);
                // Sides are applied one at a time in the order left, right, top, bottom. Each goes
                // through its Handle with bitmapRect and snapDistance, plus targetAspectRatio when
                // the ratio is fixed.
                if (fixedAspectRatio) {
                    Handle.LEFT.updateCropWindow(left, 0,
                            targetAspectRatio,
                            bitmapRect,
                            snapDistance
                    );

                    Handle.RIGHT.updateCropWindow(right, 0,
                            targetAspectRatio,
                            bitmapRect,
                            snapDistance
                    );

                    Handle.TOP.updateCropWindow(0, top,
                            targetAspectRatio,
                            bitmapRect,
                            snapDistance
                    );

                    Handle.BOTTOM.updateCropWindow(0, bottom,
                            targetAspectRatio,
                            bitmapRect,
                            snapDistance
                    );
                } else {
                    Handle.LEFT.updateCropWindow(left, 0,
                            bitmapRect,
                            snapDistance
                    );

                    Handle.RIGHT.updateCropWindow(right, 0,
                            bitmapRect,
                            snapDistance
                    );

                    Handle.TOP.updateCropWindow(0, top,
                            bitmapRect,
                            snapDistance
                    );

                    Handle.BOTTOM.updateCropWindow(0, bottom,
                            bitmapRect,
                            snapDistance
                    );
                }
                // The baseline advances on every move, so each step applies only the change since
                // the previous event.
                previousSpanX = currentSpanX;
                previousSpanY = currentSpanY;
                invalidate();
            }
        }
    }

    class ResetRunnable implements Runnable {

        @Override
        public void run() {
            // Posted by onActionUp and showDimensionsTemporarily, it runs on the UI thread after
            // the delay, hides the size text and redraws.
            dimensionsVisible = false;
            invalidate();
        }
    }
}
