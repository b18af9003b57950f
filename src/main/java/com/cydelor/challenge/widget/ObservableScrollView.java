/*
 * A ScrollView that forwards every scroll position change to one optional listener, passing the
 * new and previous horizontal and vertical offsets.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private OnScrollChangedListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // The listener runs after ScrollView has handled the change. With no listener set, nothing
        // extra happens.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (null != scrollListener) {
            scrollListener.onScroll(left, top, oldLeft, oldTop);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnScrollChangedListener {
        void onScroll(int l, int t, int oldL, int oldT);
    }

    /**
     * Holds a single listener: a new call replaces the previous one, and null stops notifications.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }
}
