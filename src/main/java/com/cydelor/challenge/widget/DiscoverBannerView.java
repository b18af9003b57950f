/*
 * Shows three fixed banner layouts in a TouchViewPager, with a dot indicator overlaid near the
 * bottom. Auto play, off by default, posts a runnable that advances one page every 2.5 s; touching
 * the pager pauses it, and lifting or cancelling resumes it. With cycling on, the adapter adds two
 * extra pages and jumps back to the matching real page without animation when the pager rests on
 * an end page. Page indexes are reduced modulo 3 before they reach the indicator, the change
 * listener or the click listener.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.challenge.R;
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener;
import com.cydelor.common.utils.DisplayUtils;

import java.util.Arrays;
import java.util.List;

public class DiscoverBannerView extends FrameLayout {

    /**
     * The order here fixes the indicator positions and the index passed to item-click and
     * item-change listeners.
     */
    private static final Integer[] BANNER_LAYOUTS = {
            R.layout.sc_layout_discover_top_banner_money_tree,
            R.layout.sc_layout_discover_top_banner_soulmate,
            R.layout.sc_layout_discover_top_banner_pk
    };

    public interface OnItemChangeListener {
        void onItemChanged(int position);
    }

    /**
     * Handler() binds to the looper of the thread that builds the view; the auto-play runnable
     * runs there.
     */
    private Handler handler = new Handler();
    private TouchViewPager bannerPager;
    private DiscoverBannerIndicator indicator;
    private BannerAdapter adapter;

    /**
     * False by default, so attaching the view starts nothing until setAutoPlay(true).
     */
    private boolean autoPlay;
    private Runnable autoPlayRunnable;
    /**
     * Last real index reported; it suppresses repeat onItemChanged calls.
     */
    private int currentIndex;

    private boolean bannerCycle;

    private OnItemChangeListener onItemChangeListener;

    public DiscoverBannerView(Context context) {
        super(context);
        setupViews(context);
    }

    public DiscoverBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupViews(context);
    }

    /**
     * The flag is set before startAutoPlay and cleared after stopAutoPlay because both return
     * early while it is false.
     */
    public void setAutoPlay(boolean autoPlay) {
        if (this.autoPlay == autoPlay) {
            return;
        }
        if (autoPlay) {
            this.autoPlay = true;
            startAutoPlay();
        } else {
            stopAutoPlay();
            this.autoPlay = false;
        }
    }

    public void setBannerCycle(boolean bannerCycle) {
        if (this.bannerCycle == bannerCycle) {
            return;
        }
        this.bannerCycle = bannerCycle;
        if (adapter != null && bannerCycle != adapter.isLooping()) {
            adapter.setLooping(bannerCycle);
            // The page count changes by two when cycling toggles, so the pager must be told about
            // the new data.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the runnable before detaching keeps it from advancing a detached pager.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        this.onItemChangeListener = onItemChangeListener;
    }

    /**
     * Any listener set here receives the real banner index, 0 to 2.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (adapter != null) {
            adapter.setItemClickListener(listener);
        }
    }

    private void setupViews(Context context) {
        setupPager(context);
        setupIndicator(context);
        setupListeners();
    }

    private void setupPager(Context context) {
        bannerPager = new TouchViewPager(context);

        adapter = new BannerAdapter(context, Arrays.asList(BANNER_LAYOUTS));

        bannerPager.setAdapter(adapter);
        addView(bannerPager);
    }

    private void setupListeners() {
        // Returning false lets the pager still handle every touch. DOWN and MOVE pause auto play,
        // UP performs a click and then resumes, and CANCEL only resumes.
        bannerPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        stopAutoPlay();
                        break;
                    case MotionEvent.ACTION_UP:
                        bannerPager.performClick();
                        // fall through: resume auto play
                    case MotionEvent.ACTION_CANCEL:
                        startAutoPlay();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // With cycling on, page 3 maps to banner 0 and page 4 to banner 1.
                int currentPosition = index % BANNER_LAYOUTS.length;
                indicator.setIndicatorSelect(currentPosition);
                // The jump from page 4 back to page 1 keeps the index at 1, so the listener is not
                // called twice for one banner.
                if (currentIndex != currentPosition && onItemChangeListener != null) {
                    onItemChangeListener.onItemChanged(currentPosition);
                }
                currentIndex = currentPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe or auto scroll settles, an end page is swapped for its real twin.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    adapter.resetLoopPosition(bannerPager);
                }
            }
        });
    }

    private void setupIndicator(Context context) {
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.BOTTOM;
        indicatorParams.bottomMargin = DisplayUtils.dpToPx(context, 32);
        indicator = new DiscoverBannerIndicator(context);
        indicator.setLayoutParams(indicatorParams);
        // Replaces the indicator's default four dots with one per banner.
        indicator.setIndicatorCount(BANNER_LAYOUTS.length);
        indicator.setIndicatorSelect(0);

        addView(indicator);
    }

    public void startAutoPlay() {
        if (!autoPlay) {
            return;
        }
        // While this flag is set, finishUpdate skips the end-page jump, so only the idle-state
        // callback performs it.
        adapter.setAutoPlaying(true);
        // The null check keeps a second call from starting a second posting chain.
        if (autoPlayRunnable == null) {
            autoPlayRunnable = new Runnable() {
                @Override
                public void run() {
                    // Advances one page with animation and re-posts itself, so it runs every 2.5 s
                    // until removed.
                    int currentItem = bannerPager.getCurrentItem() + 1;
                    bannerPager.setCurrentItem(currentItem, true);
                    handler.postDelayed(this, 2500);
                }
            };
            handler.postDelayed(autoPlayRunnable, 2500);
        }
    }

    public void stopAutoPlay() {
        if (!autoPlay) {
            return;
        }
        adapter.setAutoPlaying(false);

        if (autoPlayRunnable != null) {
            handler.removeCallbacks(autoPlayRunnable);
            // Cleared so the next startAutoPlay creates and posts a new chain.
            autoPlayRunnable = null;
        }
    }

    /**
     * Pager adapter that inflates one banner layout per page. When looping with more than one
     * banner, it pads the pages so cycling can wrap from one end to the other.
     */
    public static class BannerAdapter extends PagerAdapter {
        private List<Integer> banners;
        private LayoutInflater inflater;
        private OnItemClickListener itemClickListener;

        private boolean looping;
        private boolean autoPlaying;

        /**
         * Current item last handled by resetLoopPosition; -1 makes the next call act whatever the
         * item.
         */
        private int lastPosition = -1;

        BannerAdapter(Context context, List<Integer> banners) {
            this.banners = banners;
            inflater = LayoutInflater.from(context);
        }

        void setAutoPlaying(boolean autoPlaying) {
            this.autoPlaying = autoPlaying;
        }

        boolean isLooping() {
            return looping;
        }

        void setLooping(boolean looping) {
            this.looping = looping;
            // Page numbering changes with looping, so the remembered position no longer applies.
            lastPosition = -1;
        }

        public void setItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public int getCount() {
            int count = banners == null ? 0 : banners.size();
            // Three banners give 5 pages when looping; a single banner is never padded.
            return looping && count > 1 ? count + 2 : count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Padded pages reuse real layouts by modulo, and the click index captured here is the
            // real one.
            final int index = position % banners.size();
            View layout = inflater.inflate(banners.get(index), container, false);
            // Each banner layout must contain this id; a null result would fail on the next line.
            View image = layout.findViewById(R.id.iv_banner_image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, index);
                    }
                }
            });
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page object is the inflated view itself, as isViewFromObject's identity check
            // expects.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            super.finishUpdate(container);
            // Runs after every pager update unless auto play is active.
            if (!autoPlaying) {
                resetLoopPosition((ViewPager) container);
            }
        }

        void resetLoopPosition(ViewPager pager) {
            int position = pager.getCurrentItem();
            // A repeated current item returns early, including the calls that setCurrentItem below
            // leads back into.
            if (lastPosition == position) {
                return;
            }
            lastPosition = position;
            boolean shouldReset = looping && banners.size() > 1;
            if (shouldReset) {
                // With 3 banners (5 pages), page 0 jumps to page 3 (both banner 0) and page 4
                // jumps to page 1 (both banner 1); middle pages are set to themselves.
                if (position == 0) {
                    position = banners.size();
                } else if (position == getCount() - 1) {
                    position = 1;
                }
                pager.setCurrentItem(position, false);
            }
        }
    }
}
