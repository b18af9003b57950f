/*
 * Makes a RecyclerView driven by BannerLayoutManager settle on whole items. A fling is converted
 * into a target position to smooth-scroll to, and when scrolling stops after any movement the view
 * scrolls until the current item is centered. attachToRecyclerView has to come after the layout
 * manager is set: it registers the scroll and fling listeners, creates the Scroller that projects
 * fling distance, and snaps once right away. The snapping flag is shared by the scroll listener
 * and snapToPosition so the idle event ending a snap scroll doesn't trigger another snap.
 */
package com.cydelor.challenge.widget;

import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SnapFlingHelper extends RecyclerView.OnFlingListener {

    @Nullable
    RecyclerView recyclerView;

    Scroller scroller;

    /**
     * True while a snap scroll is running; the next idle state after movement clears it instead of
     * snapping again.
     */
    private boolean snapping = false;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Only nonzero movement sets this, so an idle state without prior scrolling doesn't snap.
        boolean scrolled = false;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Unchecked cast: this listener is only registered once attachToRecyclerView has
            // confirmed a BannerLayoutManager.
            BannerLayoutManager manager = (BannerLayoutManager) recyclerView.getLayoutManager();
            BannerLayoutManager.OnPageChangeListener pageChangeListener = manager.onPageChangeListener;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(newState);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                scrolled = false;
                if (!snapping) {
                    snapping = true;
                    snapToPosition(manager, pageChangeListener);
                } else {
                    snapping = false;
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                scrolled = true;
            }
        }
    };

    void attachListeners() throws IllegalStateException {
        // Refuses a RecyclerView that already has another fling listener.
        if (recyclerView.getOnFlingListener() != null) {
            throw new IllegalStateException("An instance of OnFlingListener already set.");
        }
        this.recyclerView.addOnScrollListener(scrollListener);
        this.recyclerView.setOnFlingListener(this);
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        final BannerLayoutManager layoutManager = (BannerLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        // A finite banner already at either end returns false, leaving the fling to RecyclerView's
        // own handling.
        if (!layoutManager.isInfinite()
                && (layoutManager.offset == layoutManager.getMaxOffset()
                || layoutManager.offset == layoutManager.getMinOffset())) {
            return false;
        }

        int minFlingVelocity = recyclerView.getMinFlingVelocity();
        // The Scroller only computes where an unbounded fling from 0 would stop; dividing that
        // distance by the item interval and the distance ratio gives whole items to skip, e.g.
        // finalX 900, interval 300 and ratio 1 move 3 items from the current one.
        scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        if (layoutManager.orientation == RecyclerView.VERTICAL && Math
                .abs(velocityY) > minFlingVelocity) {
            int currentItem = layoutManager.getCurrentPosition();
            int dy = (int) (scroller.getFinalY() / layoutManager.interval / layoutManager.getDistanceRatio());
            recyclerView
                    .smoothScrollToPosition(layoutManager.getReverseLayout() ? (currentItem - dy) : (currentItem + dy));
            return true;
        }
        if (layoutManager.orientation == RecyclerView.HORIZONTAL && Math
                .abs(velocityX) > minFlingVelocity) {
            int currentItem = layoutManager.getCurrentPosition();
            int dx = (int) (scroller.getFinalX() / layoutManager.interval / layoutManager.getDistanceRatio());
            recyclerView
                    .smoothScrollToPosition(layoutManager.getReverseLayout() ? (currentItem - dx) : (currentItem + dx));
            return true;
        }
        // A fling slower than the minimum velocity is still consumed, so RecyclerView starts no
        // fling of its own and the snap after scrolling stops centers the item.
        return true;
    }

    public void attachToRecyclerView(@Nullable RecyclerView recyclerView)
            throws IllegalStateException {
        if (this.recyclerView == recyclerView) {
            return; // nothing to do
        }
        if (this.recyclerView != null) {
            detachFromRecyclerView();
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            // Without a BannerLayoutManager the view is kept but no listeners or Scroller are set
            // up.
            if (!(layoutManager instanceof BannerLayoutManager)) {
                return;
            }
            attachListeners();
            scroller = new Scroller(this.recyclerView.getContext(), new DecelerateInterpolator());
            BannerLayoutManager snapLayoutManager = (BannerLayoutManager) layoutManager;
            snapToPosition(snapLayoutManager, snapLayoutManager.onPageChangeListener);
        }
    }

    void snapToPosition(BannerLayoutManager layoutManager,
            BannerLayoutManager.OnPageChangeListener pageChangeListener) {
        // getOffsetToCenter is the scroll still needed to center the current item; at 0 nothing
        // scrolls and no idle event follows, so snapping is reset here.
        int dx = layoutManager.getOffsetToCenter();
        if (dx != 0) {
            if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
                recyclerView.smoothScrollBy(0, dx);
            } else {
                recyclerView.smoothScrollBy(dx, 0);
            }
        } else {
            snapping = false;
        }
        if (pageChangeListener != null) {
            // onPageSelected fires when the snap starts, with the position current at that moment.
            pageChangeListener.onPageSelected(layoutManager.getCurrentPosition());
        }

    }

    void detachFromRecyclerView() {
        this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView.setOnFlingListener(null);
    }
}
