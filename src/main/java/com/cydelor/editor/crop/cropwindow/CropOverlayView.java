/*
 * Draws a dimmed mask around the crop window, optional thirds guidelines and a border. It turns
 * touches into moves of the whole window or of one corner. The window is held in the static Edge
 * values, which CropImageView also reads. Every setter that changes the picture rectangle, ratio
 * or margin rebuilds the window from scratch, and drawing and touches do nothing until a non-empty
 * picture rectangle has been set.
 */
package com.cydelor.editor.crop.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.editor.crop.cropwindow.edge.Edge;

/**
 * The crop window over the picture. The window's sides are the {@link Edge} coordinates (view
 * pixels); it is kept inside the displayed picture ({@link #setBitmapRect}), moved by dragging its
 * inside and resized by dragging a corner (keeping the ratio when it is fixed).
 */
public class CropOverlayView extends View {
    /** Guidelines: 0 never, 1 while touched, 2 always. */
    public static final int GUIDELINES_OFF = 0;
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;

    /**
     * 16 dp, which CropImageView also uses as the picture's padding.
     */
    private final int cropPadding;
    /**
     * A touch within this distance of a corner grabs that corner.
     */
    private final float touchRadius;
    /**
     * Smallest width and height a corner drag leaves, unless the picture leaves less room than
     * that.
     */
    private final float minSize;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    /**
     * The displayed picture in view pixels; it stays empty until setBitmapRect is called.
     */
    private final Rect bitmapRect = new Rect();
    private int guidelines = GUIDELINES_ON_TOUCH;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private float marginPercent = 0.1f;
    private boolean moveEnabled = true;
    /** The corner being dragged (0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom), 4 the whole window, -1 none. */
    private int pressed = -1;
    /**
     * Last touch position, so each move applies only the change since the previous event.
     */
    private float lastX;
    private float lastY;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels per dp, so the sizes below scale with screen density.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        cropPadding = Math.round(16 * dp);
        touchRadius = 24 * dp;
        minSize = 40 * dp;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * dp);
        borderPaint.setColor(Color.WHITE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(dp);
        guidePaint.setColor(0xAAFFFFFF);
        maskPaint.setColor(0xB0000000);
    }

    /** Space kept free around the picture, in pixels. */
    public int getCropPadding() {
        return cropPadding;
    }

    public void setBitmapRect(Rect rect) {
        bitmapRect.set(rect);
        resetCropWindow();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCropWindow();
    }

    public void setAspectRatio(int x, int y) {
        // The ratio x / y is used to divide and multiply sizes in resetCropWindow and dragCorner,
        // so a zero side would give zero or infinite lengths.
        if (x <= 0 || y <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive");
        }
        aspectRatioX = x;
        aspectRatioY = y;
        resetCropWindow();
    }

    /** Share of the picture's width and height left outside the window on each side at start. */
    public void setMarginPercent(float percent) {
        marginPercent = percent;
        resetCropWindow();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** The colour laid over the picture outside the window (shown at 70% opacity). */
    public void setMaskColor(int color) {
        // The alpha of the given colour is dropped and replaced.
        maskPaint.setColor((color & 0x00FFFFFF) | 0xB3000000);
        invalidate();
    }

    public void setMoveEnabled(boolean enabled) {
        moveEnabled = enabled;
        if (!enabled) {
            // Drops any drag in progress so later moves cannot continue it.
            pressed = -1;
        }
    }

    /** Places the window on the picture: inset by the margin, or the largest centred window of the fixed ratio. */
    public void resetCropWindow() {
        // There is nothing to place until the picture rect is known; the Edge values keep whatever
        // they held.
        if (bitmapRect.isEmpty()) {
            return;
        }
        float mx = bitmapRect.width() * marginPercent;
        float my = bitmapRect.height() * marginPercent;
        float left = bitmapRect.left + mx;
        float top = bitmapRect.top + my;
        float right = bitmapRect.right - mx;
        float bottom = bitmapRect.bottom - my;
        if (fixedAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            float w = right - left;
            float h = bottom - top;
            // Example: a 1000x500 inset area with ratio 1 is too wide, so the width shrinks to 500
            // and left moves in by (1000 - 500) / 2 = 250 to centre it.
            if (w / h > ratio) {
                float nw = h * ratio;
                left += (w - nw) / 2;
                right = left + nw;
            } else {
                float nh = w / ratio;
                top += (h - nh) / 2;
                bottom = top + nh;
            }
        }
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmapRect.isEmpty()) {
            return;
        }
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        // Four bands cover everything outside the window without overlapping: full-width strips
        // above and below, then side pieces between top and bottom.
        canvas.drawRect(0, 0, getWidth(), t, maskPaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, t, l, b, maskPaint);
        canvas.drawRect(r, t, getWidth(), b, maskPaint);
        // Two lines in each direction split the window into thirds.
        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && pressed >= 0)) {
            float w3 = (r - l) / 3;
            float h3 = (b - t) / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(l + i * w3, t, l + i * w3, b, guidePaint);
                canvas.drawLine(l, t + i * h3, r, t + i * h3, guidePaint);
            }
        }
        canvas.drawRect(l, t, r, b, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the picture view underneath.
        if (!isEnabled() || !moveEnabled || bitmapRect.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = hit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                // The gesture is claimed only when a corner or the inside was hit; returning false
                // on ACTION_DOWN means the rest of that touch is not delivered here.
                return pressed >= 0;
            case MotionEvent.ACTION_MOVE:
                if (pressed < 0) {
                    return false;
                }
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (pressed == 4) {
                    moveBy(dx, dy);
                } else {
                    dragCorner(pressed, dx, dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing pressed also hides touch-only guidelines on the next draw.
                pressed = -1;
                invalidate();
                return true;
            default:
                return pressed >= 0;
        }
    }

    /**
     * Corners are tested before the inside, in order 0 to 3, so where corner circles overlap on a
     * small window the lower index wins. A point exactly on the border but away from every corner
     * gives -1 because the inside test is strict.
     */
    private int hit(float x, float y) {
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        float[][] corners = {{l, t}, {r, t}, {r, b}, {l, b}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return x > l && x < r && y > t && y < b ? 4 : -1;
    }

    /** Moves the whole window, stopping at the picture's sides. */
    void moveBy(float dx, float dy) {
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        // Clamps the step so the window stops at the picture's sides; for example, with 10 px to
        // spare on the right, dx = 30 becomes 10.
        dx = Math.max(bitmapRect.left - l, Math.min(bitmapRect.right - r, dx));
        dy = Math.max(bitmapRect.top - t, Math.min(bitmapRect.bottom - b, dy));
        Edge.LEFT.offset(dx);
        Edge.RIGHT.offset(dx);
        Edge.TOP.offset(dy);
        Edge.BOTTOM.offset(dy);
    }

    /**
     * Moves one corner, the opposite corner staying put: within the picture, no smaller than the
     * minimum size, and with a fixed ratio the height follows the width.
     */
    void dragCorner(int corner, float dx, float dy) {
        boolean leftSide = corner == 0 || corner == 3;
        boolean topSide = corner == 0 || corner == 1;
        Edge xEdge = leftSide ? Edge.LEFT : Edge.RIGHT;
        Edge yEdge = topSide ? Edge.TOP : Edge.BOTTOM;
        float anchorX = (leftSide ? Edge.RIGHT : Edge.LEFT).getCoordinate();
        float anchorY = (topSide ? Edge.BOTTOM : Edge.TOP).getCoordinate();
        // Room from the fixed opposite corner to the picture's side in the direction being
        // dragged.
        float maxW = leftSide ? anchorX - bitmapRect.left : bitmapRect.right - anchorX;
        float maxH = topSide ? anchorY - bitmapRect.top : bitmapRect.bottom - anchorY;
        // The absolute distance means dragging past the anchor folds back to the same side instead
        // of crossing it, so left stays left of right.
        float w = Math.abs(xEdge.getCoordinate() + dx - anchorX);
        float h = Math.abs(yEdge.getCoordinate() + dy - anchorY);
        // Clamps w to between min(minSize, maxW) and maxW. For example, with minSize 120 px and
        // maxW 300, a w of 50 becomes 120; if maxW were 80, any drag gives 80.
        w = Math.max(Math.min(minSize, maxW), Math.min(maxW, w));
        h = Math.max(Math.min(minSize, maxH), Math.min(maxH, h));
        if (fixedAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            // Height follows width, and if that overflows, height is capped and width recomputed.
            // For example, ratio 2, w 400 and maxH 150 give h 150 and w 300.
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        xEdge.setCoordinate(leftSide ? anchorX - w : anchorX + w);
        yEdge.setCoordinate(topSide ? anchorY - h : anchorY + h);
    }
}
