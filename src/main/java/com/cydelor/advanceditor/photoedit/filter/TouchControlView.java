/*
 * Detects horizontal swipes and reports each as a single step to a listener. The listener hears
 * onTouchStart on down, then on up at most one onPositionChanged followed by onTouchEnd. Only the
 * net horizontal distance between down and up counts.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A layer over the picture that turns a horizontal swipe into a step through a list: a swipe to
 * the left gives +1 (the next item), to the right -1.
 */
public class TouchControlView extends View {

    public interface TouchControlListener {
        void onTouchStart();

        void onPositionChanged(int position);

        void onTouchEnd();
    }

    /**
     * The platform's drag threshold in pixels; a swipe must travel more than three times this.
     */
    private final int touchSlop;
    private TouchControlListener listener;
    private float downX;

    public TouchControlView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchControlListener(TouchControlListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the view takes no touches, so they reach the views beneath.
        if (listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                listener.onTouchStart();
                // Returning true on down is what makes the view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // Vertical motion and the path in between are ignored. For example, a 24 px slop
                // needs more than 72 px of horizontal travel.
                if (Math.abs(dx) > touchSlop * 3) {
                    // A negative dx means the finger moved left, which gives +1.
                    listener.onPositionChanged(dx < 0 ? 1 : -1);
                }
                listener.onTouchEnd();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still ends the touch, but it never produces a step.
                listener.onTouchEnd();
                return true;
            // Moves and extra pointers are consumed without effect.
            default:
                return true;
        }
    }
}
