/*
 * A vertical wheel of strings drawn in onDraw around the selected index. Touch drags add to offset
 * through scrollBy, which moves the selection one row for each half row crossed and keeps it
 * inside the data; lifting the finger calls settle, which snaps the offset to 0 and reports the
 * selection to the listener. Row height is a fifth of the padded height.
 */
package com.cydelor.challenge.widget.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings: the middle row is the selection, drawn larger; dragging scrolls the
 * rows and letting go settles on the nearest one and reports it.
 */
public class StringScrollPicker extends View {
    public interface OnSelectedListener {
        void onSelected(StringScrollPicker picker, int position);
    }

    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds a private copy of the caller's list, replaced whole by setData.
     */
    private List<String> data = new ArrayList<>();
    private int selected;
    /**
     * Pixel shift of the rows from their rest position, kept within about half a row by scrollBy
     * and reset to 0 on settle or new data.
     */
    private float offset;
    private float lastY;
    private boolean disallowTouch;
    private boolean disallowInterceptTouch;
    private OnSelectedListener listener;

    public StringScrollPicker(Context context) {
        this(context, null);
    }

    public StringScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> list) {
        data = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        // Keeps the old selection where it still fits; with empty data it becomes 0.
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public List<String> getData() {
        return data;
    }

    /**
     * Ignored on empty data; out-of-range positions are clamped to the first or last row.
     */
    public void setSelectedPosition(int position) {
        if (data.isEmpty()) {
            return;
        }
        selected = Math.max(0, Math.min(position, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setDisallowTouch(boolean disallow) {
        disallowTouch = disallow;
    }

    public void setDisallowInterceptTouch(boolean disallow) {
        disallowInterceptTouch = disallow;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // 40 pixels stands in before the view has a height, so the offset arithmetic never divides
        // by 0.
        return h > 0 ? h / (float) VISIBLE_ROWS : 40f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disallowTouch || data.isEmpty()) {
            return false;
        }
        // Stops a scrolling parent from taking over the gesture while the picker is dragged.
        if (disallowInterceptTouch && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP
                // events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return true;
        }
    }

    /** Moves the rows by dy pixels; whole rows move the selection, clamped to the data. */
    void scrollBy(float dy) {
        float row = rowHeight();
        offset += dy;
        // Dragging down by more than half a row steps to the previous item: with 40-pixel rows, an
        // offset of 25 becomes selection - 1 with offset -15.
        while (offset >= row / 2 && selected > 0) {
            selected--;
            offset -= row;
        }
        // The loops stop at the ends of the data, so the offset can then grow past half a row
        // until settle resets it.
        while (offset <= -row / 2 && selected < data.size() - 1) {
            selected++;
            offset += row;
        }
        invalidate();
    }

    /** Drops the leftover offset and reports the selected row. */
    void settle() {
        // Snaps straight to the rest position, with no animation.
        offset = 0;
        invalidate();
        // Reports even if the selection did not change during the drag.
        if (listener != null && !data.isEmpty()) {
            listener.onSelected(this, selected);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float row = rowHeight();
        // Middle of the padded area moved by the drag offset; the selected row is drawn there.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f + offset;
        float x = getWidth() / 2f;
        // half is 3, so seven rows are drawn, one more on each side than the five that fit, to
        // fill the edges while dragging.
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            boolean center = i == 0;
            paint.setColor(center ? Color.BLACK : Color.GRAY);
            paint.setTextSize(row * (center ? 0.6f : 0.45f));
            // Subtracting the average of ascent and descent moves the baseline so the text is
            // centred on its row.
            float y = centerY + i * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(index), x, y, paint);
        }
    }
}
