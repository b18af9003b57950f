/*
 * Horizontal pager of BannerModel pages built on BannerBaseLinearLayout, with an optional row of
 * indicator dots below it. The current page lives in currentIndex. Scroll callbacks and setIndex
 * update it, and each change runs onIndexChanged, which redraws the dots. Each constructor
 * registers with the shared CountdownTimer, and each tick rebinds the current page. The
 * registration lasts until the owner calls unregisterListener.
 */
package com.cydelor.challenge.subscription;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.util.CountdownTimer;
import com.cydelor.justshot.subscribe.BannerBaseLinearLayout;
import com.cydelor.challenge.widget.BaseBannerAdapter;

import java.util.List;

public class SubscriptionBanner extends BannerBaseLinearLayout<BannerModel, LinearLayoutManager, BaseBannerAdapter> implements CountdownTimer.TickListener {
    private BaseBannerAdapter adapter;
    private Drawable indicatorSelect;
    private Drawable indicatorUnSelect;
    private LinearLayout indicatorLayout;

    public SubscriptionBanner(@NonNull Context context) {
        super(context);
        registerListener();
    }

    public SubscriptionBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    public SubscriptionBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerListener();
    }

    @Override
    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Once scrolling leaves a single page filling the view (first == last), that page becomes
        // current if it differs.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        if (currentIndex != first && first == last) {
            currentIndex = first;
            onIndexChanged();
        }
    }

    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With fewer than two pages there is nothing to switch to.
        if (dataCount < 2) {
            return;
        }

        int first = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(first);
        float width = getWidth();
        if (width == 0 || view == null) {
            return;
        }
        // Switch to the first item while it is mostly shown, to the next one once it is mostly scrolled away
        double rate = view.getRight() / width;
        // rate is the share of the banner width that the first visible page still covers. On a
        // 1000px banner, a right edge at 850 gives 0.85 and keeps that page, while 150 gives 0.15
        // and picks the next one. Between 0.2 and 0.8 the index stays unchanged.
        if (rate > 0.8) {
            if (currentIndex != first) {
                currentIndex = first;
                onIndexChanged();
            }
        } else if (rate < 0.2) {
            // ++first both advances and compares, so currentIndex ends at the original first + 1.
            if (currentIndex != ++first) {
                currentIndex = first;
                onIndexChanged();
            }
        }
    }

    @Override
    protected LinearLayoutManager createLayoutManager(Context context, int type) {
        // Horizontal and not reversed; the type argument is not used.
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    @Override
    protected BaseBannerAdapter createAdapter(Context context, List<BannerModel> list) {
        // The adapter is kept in a field so onTick can refresh its items.
        adapter = new SubscriptionBannerAdapter(context, list);
        return adapter;
    }

    public void unregisterListener() {
        CountdownTimer.getInstance().removeListener(this);
    }

    public void registerListener() {
        CountdownTimer.getInstance().addListener(this);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (null != adapter) {
            // Only the page at currentIndex is rebound on each tick.
            adapter.notifyItemChanged(currentIndex);
        }
    }

    /**
     * offset is relative: currentIndex 2 with offset -1 moves to page 1. The caller must keep the
     * result within the adapter's positions.
     */
    public void setIndex(int offset) {
        currentIndex += offset;
        recyclerView.scrollToPosition(currentIndex);
        onIndexChanged();
    }

    /**
     * Dots appear only once both drawables are set, and either setter redraws them.
     */
    public void setIndicatorSelect(Drawable drawable) {
        indicatorSelect = drawable;
        updateIndicators();
    }

    public void setIndicatorUnSelect(Drawable drawable) {
        indicatorUnSelect = drawable;
        updateIndicators();
    }

    @Override
    protected void onIndexChanged() {
        super.onIndexChanged();
        updateIndicators();
    }

    // One dot per page under the pages; the current page's dot takes the selected drawable.
    private void updateIndicators() {
        if (indicatorSelect == null || indicatorUnSelect == null) {
            return;
        }
        // On the first draw only, this layout switches to vertical, the pager takes the remaining
        // height (height 0, weight 1), and the dot row is added beneath it.
        if (indicatorLayout == null) {
            setOrientation(VERTICAL);
            recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            indicatorLayout = new LinearLayout(getContext());
            indicatorLayout.setGravity(Gravity.CENTER);
            addView(indicatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        indicatorLayout.removeAllViews();
        for (int i = 0; i < dataCount; i++) {
            // The modulo maps currentIndex onto a dot: 7 with 3 pages selects dot 1. The loop body
            // runs only when dataCount is at least 1, so there is no division by zero.
            Drawable dot = i == currentIndex % dataCount ? indicatorSelect : indicatorUnSelect;
            ImageView dotView = new ImageView(getContext());
            // Each dot gets its own Drawable from the constant state when one exists, because a
            // single Drawable shared by several views would share their bounds and state.
            dotView.setImageDrawable(dot.getConstantState() == null ? dot : dot.getConstantState().newDrawable());
            // The padding is 4 raw pixels on each side, not dp.
            dotView.setPadding(4, 0, 4, 0);
            indicatorLayout.addView(dotView);
        }
    }
}
