/*
 * A ViewPagerFixed whose paging by touch can be switched off. While scrollEnabled is false, both
 * touch hooks return false without reaching the superclass, so swipes neither intercept child
 * touches nor turn pages.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewPager extends ViewPagerFixed {

    private boolean scrollEnabled = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // performClick runs on every ACTION_UP before the flag is checked, so clicks are reported
        // even while paging is off.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return scrollEnabled && super.onTouchEvent(event);

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setScrollEnable(boolean enable) {
        scrollEnabled = enable;
    }
}
