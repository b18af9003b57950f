/*
 * Wraps a ViewPager so that touch handling is skipped when it has no pages, and so that any
 * exception from the pager's own touch logic ends the event instead of crashing. Both overrides
 * use the same guard and return false, which leaves the event to the parent.
 */
package com.cydelor.justshot.menu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);

    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 是否拦截触摸事件
     *
     * @param event 触摸事件
     * @return true = 拦截该触摸事件，由当前View处理;
     *     false = 不拦截；当前页为0且没有子视图或处理出错时返回false
     */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // At item 0 with no child views there is nothing to swipe, so the event is neither
        // intercepted nor consumed.
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 处理当前View的触摸事件
     *
     * @param event 触摸事件
     * @return true = 该触摸事件已被处理 ; false = 交给父布局处理
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }



}
