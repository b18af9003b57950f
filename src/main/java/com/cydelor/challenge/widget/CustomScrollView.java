/*
 * Adds scroll-state and edge callbacks to a ScrollView for any listener registered through
 * setScrollListener. Touch handling reports each move's offset and switches to touch scrolling
 * when the framework's drag flag goes from false to true. fling() marks a fling, and onDraw ends
 * it once the offset stops changing between frames. onDraw also compares each frame with the
 * previous one to report reaching the top or the bottom. The fields lastScrollY, scrollState and
 * atBottom carry these frame-to-frame comparisons.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CustomScrollView extends ScrollView {
    /**
     * offset in onScrolled is getScrollY() after the move, and newState is one of the three state
     * constants below.
     */
    public interface OnScrollListener {
        void onScrolled(CustomScrollView view, int offset);
        void onScrollStateChanged(CustomScrollView view, int newState);
        void onScrollTop();
        void onScrollBottom();
    }

    /**
     * State values passed to onScrollStateChanged: touch scroll is set when a drag starts, fling
     * in fling(), and idle when either one ends.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    private static final int SCROLL_STATE_FLING = 2;

    /**
     * Offset seen by the previous onDraw; a fling counts as stopped when the current draw sees the
     * same offset.
     */
    private int lastScrollY = 0;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Bottom result of the previous draw, so onScrollBottom fires once per arrival and not on
     * every frame spent at the bottom.
     */
    private boolean atBottom = false;

    private ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Viewport height, less padding (and the child's vertical margins when the target SDK is M or
     * later), plus the scroll offset must equal the child's height exactly. For example, a height
     * of 1000, padding of 20+20 and scrollY of 960 give 1920, which is the bottom for a 1920-pixel
     * child. The method reads the first child's layout params without a check, so it needs a child
     * to be present.
     */
    private boolean isScrolledToBottom() {
        int targetSdk = getContext().getApplicationInfo().targetSdkVersion;

        View child = getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        int height;
        if (targetSdk >= Build.VERSION_CODES.M) {
            height = getPaddingTop() + getPaddingBottom() + lp.topMargin
                    + lp.bottomMargin;
        } else {
            height = getPaddingTop() + getPaddingBottom();
        }
        return getMeasuredHeight() - height + getScrollY() == child.getMeasuredHeight();
    }

    /**
     * Reads ScrollView's private mIsBeingDragged field by reflection; any failure prints the stack
     * trace and yields false, and in that case touch scrolling is never reported.
     */
    private boolean getDragState() {
        boolean dragState = false;
        try {
            Field field = ScrollView.class.getDeclaredField("mIsBeingDragged");
            field.setAccessible(true);
            dragState = field.getBoolean(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dragState;
    }

    /**
     * Replaces the listeners with this one; null leaves none.
     */
    public void setScrollListener(OnScrollListener listener) {
        scrollListeners.clear();
        if (listener != null) {
            scrollListeners.add(listener);
        }
    }

    /**
     * A fling is reported only when there is content to scroll; onDraw later returns the state to
     * idle.
     */
    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        if (getChildCount() > 0) {
            scrollState = SCROLL_STATE_FLING;
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrollStateChanged(this, scrollState);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The draw-time checks compare this frame's offset with lastScrollY, so they must run
        // before lastScrollY is overwritten below.
        super.onDraw(canvas);
        // scroll stopped
        if (lastScrollY == getScrollY() && getScrollY() > 0 && scrollState == SCROLL_STATE_FLING) {
            scrollState = SCROLL_STATE_IDLE;
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrollStateChanged(this, scrollState);
            }
        }
        // reset to top
        if (getScrollY() == 0 && lastScrollY == 0 && scrollState != SCROLL_STATE_IDLE) {
            // When two frames in a row sit at offset 0, any non-idle state resets, and each
            // listener gets the idle change before onScrollTop.
            scrollState = SCROLL_STATE_IDLE;
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrollStateChanged(this, scrollState);
                listener.onScrollTop();
            }
        }
        // Stored after both checks so the next frame compares against this one.
        lastScrollY = getScrollY();
        if (isScrolledToBottom() && !atBottom) {
            // reached bottom
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrollBottom();
            }
        }
        // Updated every frame so the bottom callback above fires only on the false-to-true change.
        atBottom = isScrolledToBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The flag is sampled before and after super so only a drag that begins during this event
        // reports touch scrolling.
        boolean oldDragState = getDragState();
        boolean result = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // scroll moved
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrolled(this, getScrollY());
            }
        }
        // Only a touch scroll ends here; if super started a fling through fling(), the state is
        // already FLING and onDraw ends it.
        if ((ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            // scroll stopped
            scrollState = SCROLL_STATE_IDLE;
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrollStateChanged(this, scrollState);
            }
        }
        boolean newDragState = getDragState();
        if (!oldDragState && newDragState) {
            // scroll started
            scrollState = SCROLL_STATE_TOUCH_SCROLL;
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrollStateChanged(this, scrollState);
            }
        }
        return result;
    }
}
