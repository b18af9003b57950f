package com.cydelor.challenge.widget.stickynavlayout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.cydelor.challenge.R;

public class StickyNavLayout extends LinearLayout {

    public interface ScrollerListener {
        void onScroll(int totalDistance, int topViewHight);
    }

    private final int touchSlop;
    private ScrollerListener scrollerListener;
    private int fixedHight;
    private float lastY;
    private boolean dragging;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFixedHight(int fixedHight) {
        this.fixedHight = fixedHight;
    }

    public void setScrollerListener(ScrollerListener scrollerListener) {
        this.scrollerListener = scrollerListener;
    }

    private int topViewHeight() {
        View top = findViewById(R.id.id_stickynavlayout_topview);
        return top == null ? 0 : top.getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastY) > touchSlop) {
            int max = Math.max(0, topViewHeight() - fixedHight);
            boolean up = ev.getY() < lastY;
            dragging = up ? getScrollY() < max : getScrollY() > 0;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            scrollBy(0, (int) (lastY - ev.getY()));
            lastY = ev.getY();
        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = Math.max(0, topViewHeight() - fixedHight);
        super.scrollTo(x, Math.max(0, Math.min(y, max)));
        if (scrollerListener != null) {
            scrollerListener.onScroll(getScrollY(), topViewHeight());
        }
    }
}
