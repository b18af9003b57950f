/*
 * ViewPager that catches an IllegalArgumentException thrown while deciding whether to intercept a
 * touch event and prints it instead of letting it propagate.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("all")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Returning false means this event is not intercepted, so it continues to the child views
        // and the pager starts no drag from it.
        return false;
    }
}
