/*
 * Edit field that settles touch ownership with its parent: it claims the gesture on down, gives it
 * back once a move past touch slop is more vertical than horizontal, and releases it on up or
 * cancel. It also clicks on the tap that first focuses the field.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ClickableEditText extends GradientColorEditText {

    private int touchSlop;
    private int downX;
    private int downY;

    public ClickableEditText(Context context) {
        super(context);
    }

    public ClickableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);
        // Distance in pixels, scaled for the display, that a finger must travel before a move
        // counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index so multi-touch actions match the plain constants.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录手指按下时的坐标。
                downX = x;
                downY = y;
                // Keeps the parent from intercepting until the move direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 获取手指移动的距离
                int deltaX = x - downX;
                int deltaY = y - downY;
                int absDx = Math.abs(deltaX);
                int absDy = Math.abs(deltaY);
                // Decides once either axis passes touch slop. A mostly horizontal move keeps the
                // claim; a mostly vertical one lets the parent intercept.
                if (absDx > touchSlop || absDy > touchSlop) {
                    // With touchSlop 8, a move of dx 12 and dy 5 keeps the claim, while dx 3 and
                    // dy 10 lets the parent take over.
                    if (absDx > absDy) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Released on up and cancel so the parent's next gesture is not blocked.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // super.onTouchEvent clicks on UP itself, except on the tap that gives the field
                // focus; only that tap is clicked here, so each tap clicks once.
                if (isFocusable() && isFocusableInTouchMode() && !isFocused()) {
                    performClick();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
