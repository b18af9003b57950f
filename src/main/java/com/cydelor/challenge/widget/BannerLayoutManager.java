/*
 * Pages a RecyclerView like a banner on top of LinearLayoutManager. onLayoutCompleted measures
 * interval (page size plus itemSpace) and rebuilds offset from the first child; each scroll then
 * adds the consumed pixels to offset, rescales the visible pages and tells pageListener. The
 * centre page is found by distance to the middle of the padded area and drives getCurrentPosition,
 * getOffsetToCenter and the auto-play step, which only runs while attached to a RecyclerView.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays pages out in a row (or column) with itemSpace between them and draws the page nearest the
 * centre at centerScale, easing to normal size one interval away. offset is the scroll distance
 * from the first page; the snap helpers use it with interval to turn flings into whole pages.
 */
public class BannerLayoutManager extends LinearLayoutManager {

    public interface OnBannerPageListener {
        void onPageSelected(int position);

        void onPageScrolled(int position);

        default void onPageScrollStateChanged(int state) {
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Milliseconds between auto-play steps.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000L;

    public OnBannerPageListener pageListener;
    public OnPageChangeListener onPageChangeListener;
    public int orientation;
    /**
     * Scroll distance in pixels from the start of page 0; valid only after a layout has set
     * interval.
     */
    public int offset;
    /**
     * Size of one page plus itemSpace; stays 0 until the first layout with children, and
     * applyScale treats 0 as "no scaling".
     */
    public int interval;
    private int itemSpace;
    private float centerScale = 1f;
    private boolean infinite;
    private boolean autoPlay;
    private boolean scrollLocked;
    private RecyclerView recyclerView;

    /**
     * Adds itemSpace before every page except the first, on the leading side for the orientation,
     * so gaps fall only between pages.
     */
    private final RecyclerView.ItemDecoration spacing = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) > 0) {
                if (orientation == HORIZONTAL) {
                    outRect.left = itemSpace;
                } else {
                    outRect.top = itemSpace;
                }
            }
        }
    };

    /**
     * Advances one page and queues itself again; it stops by itself when detached or when fewer
     * than two pages remain.
     */
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null && getItemCount() > 1) {
                // The modulo wraps the last page back to the first: with 5 pages, page 4 scrolls
                // to page 0.
                recyclerView.smoothScrollToPosition((getCurrentPosition() + 1) % getItemCount());
                recyclerView.postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public BannerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        this.orientation = orientation;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        requestLayout();
    }

    public void setItemSpacing(int itemSpacing) {
        setItemSpace(itemSpacing);
    }

    public void setMinScale(float scale) {
        centerScale = scale;
        requestLayout();
    }

    public void setScaleFactor(float scale) {
        setMinScale(scale);
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public boolean isInfinite() {
        return infinite;
    }

    /**
     * Any queued step is removed first so toggling never leaves two loops running; before
     * attachment only the flag is stored and onAttachedToWindow starts the loop.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (recyclerView != null) {
            recyclerView.removeCallbacks(autoPlayTask);
            if (autoPlay) {
                recyclerView.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setOnBannerPageListener(OnBannerPageListener listener) {
        pageListener = listener;
    }

    public void lockScroll() {
        scrollLocked = true;
    }

    public void unlockScroll() {
        scrollLocked = false;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        // Removing first keeps the decoration from being added twice when the same RecyclerView is
        // attached again.
        view.removeItemDecoration(spacing);
        view.addItemDecoration(spacing);
        // Starts the auto-play loop if it was requested before the view existed.
        setAutoPlay(autoPlay);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // The queued step holds the RecyclerView, so it is removed along with the reference.
        view.removeCallbacks(autoPlayTask);
        recyclerView = null;
    }

    @Override
    public boolean canScrollHorizontally() {
        // While locked, both directions report false, so the RecyclerView ignores drags and
        // flings.
        return !scrollLocked && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return !scrollLocked && super.canScrollVertically();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (getChildCount() > 0) {
            View first = getChildAt(0);
            // For example, a 300-pixel page with itemSpace 20 gives interval 320.
            interval = (orientation == HORIZONTAL ? first.getWidth() : first.getHeight()) + itemSpace;
            int start = orientation == HORIZONTAL ? first.getLeft() - getPaddingLeft() : first.getTop() - getPaddingTop();
            // With interval 320, first visible page 2 and its leading edge 40 pixels before the
            // padding, offset is 2 * 320 - (-40) = 680.
            offset = getPosition(first) * interval - start;
        }
        applyScale();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return afterScroll(super.scrollHorizontallyBy(dx, recycler, state));
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return afterScroll(super.scrollVerticallyBy(dy, recycler, state));
    }

    private int afterScroll(int consumed) {
        // Only the pixels the parent actually consumed are added, so offset stops changing at
        // either end.
        offset += consumed;
        applyScale();
        if (pageListener != null && consumed != 0) {
            pageListener.onPageScrolled(getCurrentPosition());
        }
        return consumed;
    }

    private void applyScale() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // fraction grows with distance from the centre and is capped at 1 one interval away.
            float fraction = interval == 0 ? 1f : Math.min(1f, Math.abs(distanceToCenter(child)) / (float) interval);
            // Linear blend: with centerScale 0.8, the centre page draws at 0.8, a page half an
            // interval away at 0.9 and any farther page at 1.
            float scale = centerScale + (1f - centerScale) * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    private int distanceToCenter(View child) {
        if (orientation == HORIZONTAL) {
            // Centre of the child minus the centre of the padded area; negative means the child
            // lies before the centre.
            return (child.getLeft() + child.getRight()) / 2 - (getPaddingLeft() + getWidth() - getPaddingRight()) / 2;
        }
        return (child.getTop() + child.getBottom()) / 2 - (getPaddingTop() + getHeight() - getPaddingBottom()) / 2;
    }

    private View centerChild() {
        View nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Strict less-than keeps the earlier child on a tie.
            if (nearest == null || Math.abs(distanceToCenter(child)) < Math.abs(distanceToCenter(nearest))) {
                nearest = child;
            }
        }
        return nearest;
    }

    public int getCurrentPosition() {
        View center = centerChild();
        return center == null ? 0 : getPosition(center);
    }

    /** How far to scroll so that the current page sits in the centre. */
    public int getOffsetToCenter() {
        View center = centerChild();
        return center == null ? 0 : distanceToCenter(center);
    }

    public int getMinOffset() {
        return 0;
    }

    /**
     * Total length of all pages minus the trailing gap and the visible length, never below 0.
     */
    public int getMaxOffset() {
        int visible = orientation == HORIZONTAL ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, 5 pages at interval 320 with itemSpace 20 in a 600-pixel view give 5 * 320
        // - 20 - 600 = 980.
        return Math.max(0, getItemCount() * interval - itemSpace - visible);
    }

    /** Offset travelled per pixel of scrolling. */
    public float getDistanceRatio() {
        // Always 1: offsets here are kept in plain scrolled pixels.
        return 1f;
    }
}
