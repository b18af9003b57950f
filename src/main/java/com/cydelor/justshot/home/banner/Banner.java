/*
 * Wraps a ViewPager2 and translates its adapter positions into real data positions, so listeners
 * and the indicator never see the pad pages. Page events flow from the pager's callback through
 * toReal() to the indicator and then to the registered listeners; settling on a pad triggers
 * wrapAround(). The auto loop is a single self-reposting Runnable on this view's handler, and
 * start() always removes it before posting, so at most one is pending. The usual order is
 * setAdapter, then setOnBannerListener and setDatas, with onStart/onStop following the host's
 * lifecycle and onDestroy at the end.
 */
package com.cydelor.justshot.home.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged banner on a ViewPager2. With infinite loop the adapter pads one page at each end (see
 * {@link BannerAdapter}); when the pager settles on a pad it jumps, without animation, to the page
 * the pad copies. With auto loop it moves to the next page every {@link #getLoopTime()} ms while
 * started (onStart .. onStop).
 */
public class Banner<T> extends FrameLayout {

    /**
     * Created in the constructor and added as this layout's only child until an indicator is
     * added.
     */
    private final ViewPager2 viewPager;
    /**
     * Dispatch iterates over a copy, so a listener may add or remove listeners while it is being
     * called.
     */
    private final List<OnPageChangeListener> pageListeners = new ArrayList<>();
    private BannerAdapter<T> adapter;
    private CircleIndicator indicator;
    private boolean infiniteLoop = true;
    private boolean autoLoop = true;
    private boolean started;
    /**
     * An adapter position, not a real one: with padding, 1 is the first real item.
     */
    private int startPosition = 1;
    /**
     * Milliseconds between automatic moves; a change takes effect at the next post.
     */
    private long loopTime = 3000;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            // Adapter count, pads included: 3 real items with padding give 5.
            int count = getItemCount();
            // When this check fails the task does not repost itself, so the loop ends until
            // start() runs again.
            if (count > 1 && autoLoop) {
                int next = viewPager.getCurrentItem() + 1;
                // Smooth-scrolls forward and jumps only when wrapping to 0; e.g. with count 5, 3 →
                // 4 scrolls onto the pad and the idle state then sends it to 1.
                viewPager.setCurrentItem(next % count, next < count);
                postDelayed(this, loopTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Keeps one neighbouring page on each side laid out, so a pad and the page it copies can
        // both be built.
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Converted with the current padding and real count, so a listener sees the same
                // position for a pad and its copy.
                int real = toReal(position);
                for (OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                    l.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = toReal(position);
                if (indicator != null) {
                    // The indicator is updated before the listeners, so they can read its current
                    // dot.
                    indicator.setCurrent(real);
                }
                for (OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                    l.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // Wraps before the listeners hear IDLE, so by then they read the adjusted
                    // current item.
                    wrapAround();
                }
                for (OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
        // ViewPager2's first child is its internal RecyclerView; the instanceof check skips the
        // hook if that is not the case.
        View inner = viewPager.getChildAt(0);
        if (inner instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) inner;
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // Listeners get the holder being detached, for example to stop work tied to
                    // that page.
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    for (OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                        l.onViewDetachedFromWindow(holder);
                    }
                }
            });
        }
        addView(viewPager);
    }

    /**
     * Maps an adapter position to a data position. With padding (isIncrease) adapter position 0 is
     * the last item and realCount + 1 the first; e.g. 3 items: 0→2, 1→0, 2→1, 3→2, 4→0.
     */
    public static int getRealPosition(boolean isIncrease, int position, int realCount) {
        // An empty banner maps every position to 0.
        if (realCount <= 0) {
            return 0;
        }
        if (!isIncrease) {
            return position;
        }
        // Adding realCount before the last modulo keeps the result non-negative: position 0 gives
        // (-1 % 3 + 3) % 3 = 2.
        return ((position - 1) % realCount + realCount) % realCount;
    }

    public Banner<T> setAdapter(BannerAdapter<T> adapter) {
        this.adapter = adapter;
        // Two extra pages, one at each end, when infinite loop is on.
        adapter.setIncreaseCount(infiniteLoop ? 2 : 0);
        viewPager.setAdapter(adapter);
        return this;
    }

    public BannerAdapter<T> getAdapter() {
        return adapter;
    }

    public ViewPager2 getViewPager2() {
        return viewPager;
    }

    public Banner<T> setOnBannerListener(OnBannerListener<T> listener) {
        // Only forwards to the current adapter, so a listener set before setAdapter is dropped.
        if (adapter != null) {
            adapter.setOnBannerListener(listener);
        }
        return this;
    }

    public Banner<T> addOnPageChangeListener(OnPageChangeListener listener) {
        pageListeners.add(listener);
        return this;
    }

    public Banner<T> setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public Banner<T> setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
        // Updates only the pad count; the current item is not moved.
        if (adapter != null) {
            adapter.setIncreaseCount(infiniteLoop ? 2 : 0);
        }
        return this;
    }

    public Banner<T> isAutoLoop(boolean autoLoop) {
        this.autoLoop = autoLoop;
        // Turning the loop on posts nothing here; it starts at the next onStart, or at setDatas
        // while started.
        if (!autoLoop) {
            removeCallbacks(loopTask);
        }
        return this;
    }

    public boolean isAutoLoop() {
        return autoLoop;
    }

    public Banner<T> setLoopTime(long loopTime) {
        this.loopTime = loopTime;
        return this;
    }

    public long getLoopTime() {
        return loopTime;
    }

    /** Shows this indicator at the bottom centre; null removes the current one. */
    public Banner<T> setIndicator(CircleIndicator indicator) {
        if (this.indicator != null) {
            removeView(this.indicator);
        }
        this.indicator = indicator;
        if (indicator != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // Ten density-independent pixels above the bottom edge.
            lp.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
            addView(indicator, lp);
            // Starts from the current real count and position, so it matches data that is already
            // set.
            indicator.setPages(getRealCount(), toReal(viewPager.getCurrentItem()));
        }
        return this;
    }

    public CircleIndicator getIndicator() {
        return indicator;
    }

    /** Gives the adapter new data, moves to the start position and restarts the auto loop. */
    public Banner<T> setDatas(List<T> datas) {
        // Data given before an adapter is set is dropped.
        if (adapter == null) {
            return this;
        }
        adapter.setDatas(datas);
        int count = getItemCount();
        // Clamped to 0..count-1; with 3 padded items (count 5) the default start 1 shows real item
        // 0, and an empty adapter starts at 0.
        int start = count == 0 ? 0 : Math.min(Math.max(startPosition, 0), count - 1);
        viewPager.setCurrentItem(start, false);
        if (indicator != null) {
            indicator.setPages(getRealCount(), toReal(start));
        }
        if (started) {
            // Restarting means the first automatic move comes a full loopTime after the new data.
            start();
        }
        return this;
    }

    public int getCurrentItem() {
        // This is the padded adapter position; toReal-style mapping is needed for a data index.
        return viewPager.getCurrentItem();
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public int getRealCount() {
        return adapter == null ? 0 : adapter.getRealCount();
    }

    public void onStart() {
        started = true;
        start();
    }

    public void onStop() {
        started = false;
        removeCallbacks(loopTask);
    }

    public void onDestroy() {
        // Also drops every page listener, so the banner is not meant to be started again with
        // them.
        onStop();
        pageListeners.clear();
    }

    private void start() {
        // Clears any pending task, so repeated calls never stack several loops.
        removeCallbacks(loopTask);
        if (autoLoop) {
            postDelayed(loopTask, loopTime);
        }
    }

    private boolean padded() {
        // A single real item gets no padding behaviour, so its positions are used as they are.
        return infiniteLoop && getRealCount() > 1;
    }

    private int toReal(int position) {
        return getRealPosition(padded(), position, getRealCount());
    }

    /** On a pad page, jumps to the page it copies: 0 → realCount, realCount + 1 → 1. */
    private void wrapAround() {
        if (!padded()) {
            return;
        }
        int current = viewPager.getCurrentItem();
        int real = getRealCount();
        // Adapter position 0 is the copy of the last item, which sits at realCount; e.g. with 3
        // items 0 → 3 and 4 → 1.
        if (current == 0) {
            viewPager.setCurrentItem(real, false);
        } else if (current == real + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
