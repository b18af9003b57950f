package com.cydelor.challenge.widget.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid whose vertical scrolling can be switched off, with short names for the first (d) and last
 * (f) visible positions that the lists read while scrolling.
 */
public class ScrollableGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public ScrollableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    /** The first visible position, or -1 when nothing is shown. */
    public int d() {
        return findFirstVisibleItemPosition();
    }

    /** The last visible position, or -1 when nothing is shown. */
    public int f() {
        return findLastVisibleItemPosition();
    }
}
