/*
 * Lets an EditText scroll its own overflowing text inside a scrolling parent: while the text can
 * scroll, each touch asks the parent not to intercept, and ACTION_UP hands gestures back.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextNestedWithinScrollView extends AppCompatEditText {
    public EditTextNestedWithinScrollView(Context context) {
        super(context);
    }

    public EditTextNestedWithinScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextNestedWithinScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 此为可滑动view
     */
    private boolean isScrollable() {
        int scrollY = getScrollY();
        // The scroll range is the text layout height minus the inner box height; with layout 600,
        // view 300 and paddings 20/20 it is 340, while shorter text gives a negative range and, at
        // scrollY 0, false.
        int scrollHeight = getLayout().getHeight() - (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());
        return scrollHeight != 0 && (scrollY > 0 || scrollY < scrollHeight - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isScrollable()) {
            // This is requested again on every event, not only on ACTION_DOWN, so a later reset by
            // the parent is undone.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        try {
            // A NullPointerException raised while handling the click is caught and reported as not
            // handled.
            return super.performClick();
        } catch (NullPointerException e) {
            return false;
        }
    }

}
