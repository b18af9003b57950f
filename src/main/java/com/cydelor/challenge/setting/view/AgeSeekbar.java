/*
 * Draws a horizontal range slider with two round thumbs over a thin track and turns the thumbs'
 * pixel positions into an integer age range, 13 to 55 unless setMinAndMax changes it. Thumb
 * positions are kept in pixels. getLeftProgress and getRightProgress map them linearly onto the
 * value range across the track, which is inset by thumbPaddingDp at each end, and setDefault does
 * the reverse mapping. onTouchEvent picks the thumb under the finger, moves it by each step of the
 * drag, clamps it, reports both values to the listener and redraws. viewWidth and viewHeight from
 * onMeasure feed every one of these conversions, so the view must be measured before they give
 * usable results.
 */
package com.cydelor.challenge.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.DisplayUtils;

public class AgeSeekbar extends View {
    private ProgressChangeListener progressListener;
    /**
     * Colors for the unselected track, the selected range and a thumb being dragged; onDraw
     * replaces activeColor and pressedColor with a resource color before every draw.
     */
    private int inactiveColor = Color.parseColor("#D8D8D8");
    private int activeColor = Color.parseColor("#ff7298");
    private int pressedColor = Color.parseColor("#ff72af");
    /**
     * Inset in dp at each end of the track, also used as the thumb's half width for drawing and
     * hit testing.
     */
    private int thumbPaddingDp = 12;
    /**
     * Thumb centers in pixels from the view's left edge; touch handling keeps leftPosition no
     * greater than rightPosition and both within the insets.
     */
    private float leftPosition = 0;
    private float rightPosition = 0;
    private boolean leftDragging = false;
    private boolean rightDragging = false;
    private int viewWidth;
    private int viewHeight;
    private int minValue;
    private int maxValue;
    /**
     * X of the previous touch event, or -1 while no drag is in progress.
     */
    private float lastTouchX = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AgeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxValue = 55;
        minValue = 13;
    }

    /**
     * Maps leftPosition onto the value range: with 1dp = 2px, viewWidth 548, an inset of 24px and
     * the default 13..55 range, a position of 274 gives 42 * 250 / 500 = 21, plus 13 = 34; the
     * cast truncates toward zero.
     */
    public int getLeftProgress() {
        float scale = DisplayUtils.dpToPx(getContext(), 1.0f);
        return (int) ((maxValue - minValue) * (leftPosition - thumbPaddingDp * scale)
                / (viewWidth - (thumbPaddingDp * 2 * scale)))
                + minValue;
    }

    public int getMax() {
        return this.maxValue;
    }

    public int getMin() {
        return this.minValue;
    }

    /**
     * Same mapping as getLeftProgress, applied to rightPosition; a thumb at the right inset yields
     * maxValue.
     */
    public int getRightProgress() {
        float scale = DisplayUtils.dpToPx(getContext(), 1.0f);
        return (int) ((maxValue - minValue) * (rightPosition - thumbPaddingDp * scale)
                / (viewWidth - (thumbPaddingDp * 2 * scale)))
                + minValue;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Both colors get the same resource value, so a dragged thumb is drawn in the same color
        // as an idle one.
        activeColor = DisplayUtils.getColor(getContext(), R.color.sc_color_bg_gradient_middle);
        pressedColor = DisplayUtils.getColor(getContext(), R.color.sc_color_bg_gradient_middle);
        // The track is drawn first so the thumbs paint over it.
        drawTrack(canvas);
        drawThumbs(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the sizes from the specs, which later place the track and thumbs and scale every
        // value conversion.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both checks run, so when the thumbs overlap a single touch can flag both of them
                // for dragging.
                if (hitsLeftThumb(event.getX())) {
                    leftDragging = true;
                    lastTouchX = event.getX();
                }
                if (hitsRightThumb(event.getX())) {
                    rightDragging = true;
                    lastTouchX = event.getX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that did not start on a thumb leave lastTouchX at -1 and are ignored.
                if (lastTouchX != -1) {
                    // Stops parent containers, such as scrolling views, from taking over the
                    // gesture while a thumb is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Both thumbs overlap: the drag direction decides which one moves
                    if (leftDragging && rightDragging) {
                        // A move of more than 8px to the right keeps only the right thumb, and
                        // more than 8px to the left keeps only the left thumb. Smaller moves
                        // return without updating lastTouchX, so the offset builds up across
                        // events until it passes the threshold.
                        if (event.getX() - lastTouchX > 8) {
                            leftDragging = false;
                        } else if (event.getX() - lastTouchX < -8) {
                            rightDragging = false;
                        } else {
                            return true;
                        }
                    }
                    if (leftDragging) {
                        leftPosition = leftPosition + event.getX() - lastTouchX;
                        // The left thumb stops at the right thumb instead of crossing it; the
                        // right thumb is held the same way below.
                        if (leftPosition > rightPosition) {
                            leftPosition = rightPosition;
                        }
                    } else if (rightDragging) {
                        rightPosition = rightPosition + event.getX() - lastTouchX;
                        if (leftPosition > rightPosition) {
                            rightPosition = leftPosition;
                        }
                    }
                    // After the move, both thumbs are clamped to the track between the insets.
                    if (leftPosition < DisplayUtils.dpToPx(getContext(), thumbPaddingDp)) {
                        leftPosition = DisplayUtils.dpToPx(getContext(), thumbPaddingDp);
                    }
                    if (rightPosition > viewWidth - DisplayUtils.dpToPx(getContext(), thumbPaddingDp)) {
                        rightPosition = viewWidth - DisplayUtils.dpToPx(getContext(), thumbPaddingDp);
                    }
                    // Stored after clamping, so the next step is measured from the finger's
                    // position, not from the clamped thumb.
                    lastTouchX = event.getX();
                    notifyProgressChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture clears both drag flags, which also returns the thumbs to
                // their idle color.
                leftDragging = false;
                rightDragging = false;
                lastTouchX = -1;
                break;
            default:
                break;
        }
        // Every event that reaches here is consumed and triggers a redraw, including events that
        // hit no thumb.
        invalidate();
        return true;
    }

    /**
     * Places the thumbs for two ages. Posting defers the work until after layout, so viewWidth is
     * already set. With 1dp = 2px, viewWidth 548 and the default range, age 34 gives 24 + 21 * 500
     * / 42 = 274px. Ages outside the range are not clamped.
     */
    public void setDefault(final int leftAge, final int rightAge) {
        post(new Runnable() {
            @Override
            public void run() {
                float scale = DisplayUtils.dpToPx(getContext(), 1.0f);
                leftPosition = thumbPaddingDp * scale
                    + ((leftAge - minValue) * (viewWidth - (thumbPaddingDp * 2 * scale))
                    / (maxValue - minValue));
                rightPosition = thumbPaddingDp * scale
                        + ((rightAge - minValue) * (viewWidth - (thumbPaddingDp * 2 * scale))
                        / (maxValue - minValue));
                invalidate();
            }
        });
    }

    /**
     * Changes only the range used by later conversions; the pixel positions stay as they are, so
     * the values they report change with the new range.
     */
    public void setMinAndMax(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setOnProgressChangeListener(ProgressChangeListener l) {
        this.progressListener = l;
    }

    /**
     * Draw only the track with no Thumb
     */
    private void drawTrack(final Canvas canvas) {
        // reset clears the color and flags left from the previous draw.
        paint.reset();
        paint.setColor(inactiveColor);
        // Here scale is one dp in pixels. The track is 2dp tall around the vertical center and
        // spans from the left inset to the right inset.
        float scale = DisplayUtils.dpToPx(getContext(), 1.0f);
        /*
         * Draw the complete track.
         */
        canvas.drawRoundRect(
                new RectF(thumbPaddingDp * scale, viewHeight / 2 - scale,
                        viewWidth - (thumbPaddingDp * scale),
                        viewHeight / 2 + scale),
                scale,
                scale,
                paint);
        paint.setColor(activeColor);
        /*
         * Draw the selected (active) range between the two thumbs.
         */
        canvas.drawRoundRect(
                new RectF(leftPosition, viewHeight / 2 - scale, rightPosition,
                        viewHeight / 2 + scale),
                scale,
                scale,
                paint);
    }

    /**
     * Draw the two thumbs, highlighting the one being dragged.
     */
    private void drawThumbs(final Canvas canvas) {
        paint.reset();
        // Here scale is the thumb half width, thumbPaddingDp in pixels. A square of twice that
        // size with a corner radius equal to the half width draws as a circle centered on the
        // thumb position.
        float scale = DisplayUtils.dpToPx(getContext(),
                thumbPaddingDp);
        if (leftDragging) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(activeColor);
        }
        // reset also drops the ANTI_ALIAS_FLAG the Paint was created with, so anti-aliasing is
        // turned on again here.
        paint.setAntiAlias(true);
        canvas.drawRoundRect(
                new RectF(leftPosition - scale, viewHeight / 2 - scale, leftPosition + scale,
                        viewHeight / 2 + scale),
                scale,
                scale,
                paint);
        if (rightDragging) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(activeColor);
        }
        canvas.drawRoundRect(
                new RectF(rightPosition - scale, viewHeight / 2 - scale, rightPosition + scale,
                        viewHeight / 2 + scale),
                scale,
                scale,
                paint);
    }

    /**
     * True when x lies strictly within one thumb half width of leftPosition; any y inside the view
     * counts.
     */
    private boolean hitsLeftThumb(final float coordinate) {
        float thumbHalfWidth = DisplayUtils.dpToPx(getContext(), thumbPaddingDp);
        return leftPosition + thumbHalfWidth > coordinate
                && leftPosition - thumbHalfWidth < coordinate;
    }

    /**
     * Called after every processed move, even when clamping left both thumbs where they were.
     */
    private void notifyProgressChanged() {
        if (progressListener != null) {
            progressListener.onProgressChanged(getLeftProgress(), getRightProgress());
        }
    }

    private boolean hitsRightThumb(final float coordinate) {
        float thumbHalfWidth = DisplayUtils.dpToPx(getContext(), thumbPaddingDp);
        return rightPosition + thumbHalfWidth > coordinate
                && rightPosition - thumbHalfWidth < coordinate;
    }

    /**
     * Receives the left and right values after each processed drag step.
     */
    public interface ProgressChangeListener {
        void onProgressChanged(int leftProgress, int rightProgress);
    }
}
