/*
 * Snaps a RecyclerView driven by BannerLayoutManager to whole items; it is installed as both the
 * view's fling listener and a scroll listener. onFling runs a Scroller simulation on the fling,
 * turns the distance into a whole number of items and smooth-scrolls to that position. When
 * scrolling settles, the scroll listener smooth-scrolls the leftover offset so the current item is
 * centered. The snapping flag, shared by the scroll listener and snapToCurrent, tells the idle
 * event that ends a user scroll apart from the one that ends the correcting snap.
 * attachToRecyclerView only installs anything if the view already has a BannerLayoutManager.
 */
package com.cydelor.challenge.widget;

import androidx.recyclerview.widget.RecyclerView;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class BannerSnapHelper extends RecyclerView.OnFlingListener {

    RecyclerView recyclerView;
    Scroller scroller;
    private boolean snapping = false;


    /**
     * Forwards every scroll state change to the page listener; scrolled records whether any real
     * movement happened since the last handled idle event, so an idle event without movement
     * starts no snap.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        boolean scrolled = false;

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The cast holds because the listener is only added after the layout manager was
            // checked to be a BannerLayoutManager.
            BannerLayoutManager layoutManager = (BannerLayoutManager) recyclerView.getLayoutManager();
            BannerLayoutManager.OnBannerPageListener listener = layoutManager.pageListener;
            if (null != listener) {
                listener.onPageScrollStateChanged(newState);
            }
            // Idle events alternate. The first one after a user scroll starts a snap, and the one
            // ending that snap clears the flag. snapToCurrent clears it itself when no scroll is
            // needed.
            // A new drag interrupts any running snap, so the next idle event must snap again.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                snapping = false;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                scrolled = false;
                if (!snapping) {
                    snapping = true;
                    snapToCurrent(layoutManager, listener);
                } else {
                    snapping = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // RecyclerView can report zero deltas, for example after a layout pass; those don't
            // count as a scroll.
            if (dx != 0 || dy != 0) {
                scrolled = true;
            }
        }
    };

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        BannerLayoutManager layoutManager =
                (BannerLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null || recyclerView.getAdapter() == null) {
            // Returning false lets RecyclerView run its own default fling.
            return false;
        }


        // The fling is handled unless a finite list already sits at its first or last offset; in
        // that case false is returned and RecyclerView handles it.
        if (layoutManager.isInfinite() || !(layoutManager.offset == layoutManager.getMinOffset()
                || layoutManager.offset == layoutManager.getMaxOffset())) {
            int minFlingVelocity = recyclerView.getMinFlingVelocity();
            // Simulating from origin with unbounded limits makes getFinalX and getFinalY the full
            // distance the fling would travel.
            scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // Below the minimum fling velocity on the layout's axis nothing is scrolled, yet true
            // is still returned, so RecyclerView starts no fling of its own and the idle snap
            // settles the position.
            if (layoutManager.orientation == RecyclerView.VERTICAL && Math.abs(velocityY) > minFlingVelocity) {
                int currentPosition = layoutManager.getCurrentPosition();
                // Item count is the fling distance divided by the item interval and the distance
                // ratio, truncated toward zero; a distance of 900 with interval 300 and ratio 1.5
                // moves 2 items.
                int posfix = (int) (scroller.getFinalY() / layoutManager.interval / layoutManager.getDistanceRatio());
                // A reversed layout runs the other way, so the item count is negated.
                if (layoutManager.getReverseLayout()) {
                    posfix = -posfix;
                }
                recyclerView.smoothScrollToPosition(currentPosition + posfix);
            } else if (layoutManager.orientation == RecyclerView.HORIZONTAL && Math.abs(velocityX) > minFlingVelocity) {
                int currentPosition = layoutManager.getCurrentPosition();
                int posfix = (int) (scroller.getFinalX() / layoutManager.interval / layoutManager.getDistanceRatio());
                if (layoutManager.getReverseLayout()) {
                    posfix = -posfix;
                }
                recyclerView.smoothScrollToPosition(currentPosition + posfix);
            }
            return true;
        }
        return false;
    }

    public void attachToRecyclerView(RecyclerView recyclerView)
            throws IllegalStateException {
        // Re-attaching the same view must stop here, otherwise attachListeners would find this
        // helper as the fling listener and throw.
        if (this.recyclerView == recyclerView) {
            return; // nothing to do
        }
        if (this.recyclerView != null) {
            // Removes both listeners from the previous view before switching.
            detachListeners();
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (!(layoutManager instanceof BannerLayoutManager)) {
                // Without a BannerLayoutManager the view is remembered but no listeners or
                // scroller are installed.
                return;
            }
            attachListeners();

            // onFling uses this scroller, so it has to exist once the fling listener is installed.
            scroller = new Scroller(recyclerView.getContext(), new DecelerateInterpolator());
            BannerLayoutManager linearLayoutManager = (BannerLayoutManager) layoutManager;
            // Centers the current item at once and reports the current page. snapping stays false
            // here, so the idle event ending this scroll runs snapToCurrent again.
            snapToCurrent(linearLayoutManager, linearLayoutManager.pageListener);
        }
    }

    /**
     * Scrolls the remaining distance so the current item snaps into place,
     * then reports the current position to the listener.
     */
    void snapToCurrent(BannerLayoutManager layoutManager, BannerLayoutManager.OnBannerPageListener listener) {
        int scroll = layoutManager.getOffsetToCenter();
        if (scroll != 0) {
            // Scrolls along the layout's own axis.
            if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
                recyclerView.smoothScrollBy(0, scroll);
            } else {
                recyclerView.smoothScrollBy(scroll, 0);
            }
        } else {
            snapping = false;
        }
        if (null != listener) {
            // Reported on every call, even when no scroll was needed, so a listener can get the
            // same position more than once.
            listener.onPageSelected(layoutManager.getCurrentPosition());
        }
    }

    void attachListeners() throws IllegalStateException {
        // Refuses to replace any existing fling listener; the scroll listener is added only after
        // this check, so a failure leaves nothing half attached.
        if (recyclerView.getOnFlingListener() != null) {
            throw new IllegalStateException(
                    "An instance of OnFlingListener already set.");
        }
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(this);
    }

    void detachListeners() {
        recyclerView.removeOnScrollListener(scrollListener);
        // Clears the fling listener unconditionally, whatever it is at that point.
        recyclerView.setOnFlingListener(null);
    }
}
