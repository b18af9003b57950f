/*
 * Wraps ViewPager to report the start and end of each touch gesture to one listener, and to
 * swallow an IllegalArgumentException that the pager's own touch handling may throw.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A pager that tells a listener while a touch is going on (true) and when it ends (false). */
public class TouchViewPager extends ViewPager {
    public interface DispatchListener {
        void onDispatch(boolean touching);
    }

    private DispatchListener dispatchListener;

    public TouchViewPager(Context context) {
        super(context);
    }

    public void setDispatchListener(DispatchListener listener) {
        this.dispatchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener is told before the pager handles the event, so it hears about the gesture
        // even when handling fails.
        if (dispatchListener != null) {
            int action = ev.getActionMasked();
            // Only the first finger down and the final up or a cancel are reported; extra pointers
            // are not.
            if (action == MotionEvent.ACTION_DOWN) {
                dispatchListener.onDispatch(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dispatchListener.onDispatch(false);
            }
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event is reported as not handled instead of the exception escaping to the view
            // tree.
            return false;
        }
    }
}
