/*
 * A NestedScrollView that never takes the initial touch-down from its children and reports every
 * scroll position change to one optional listener.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class ProfileScrollView extends NestedScrollView {
    private OnScrollListener scrollListener;

    public ProfileScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Super still sees the down event so it records the start point for drag detection.
            // Returning false lets children receive the touch, and later moves can still be
            // intercepted.
            super.onInterceptTouchEvent(ev);
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Passes the new scroll offsets, not deltas.
            scrollListener.onScroll(l, t);
        }
    }

    public int getMaxScrollDistance() {
        int distance = 0;
        View view = getChildAt(0);
        if (view != null) {
            // Content height minus viewport height: 0 with no child, and negative when the content
            // is shorter than the view.
            distance = view.getHeight() - getHeight();
        }
        return distance;
    }

    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    public interface OnScrollListener {
        void onScroll(int dx, int dy);
    }
}
