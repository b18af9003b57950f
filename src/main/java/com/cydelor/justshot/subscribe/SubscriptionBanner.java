/*
 * Horizontal carousel banner that tracks which page is current while the user swipes. onScrolled
 * compares the right edge of the first visible item with the banner width and moves currentIndex
 * at the 80% and 20% marks. onScrollStateChanged settles the index when exactly one item is
 * visible. Each change calls onIndexChanged.
 */
package com.cydelor.justshot.subscribe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SubscriptionBanner extends BannerBaseLinearLayout<BannerModel, LinearLayoutManager, BaseBannerAdapter> {


    public SubscriptionBanner(Context context) {
        super(context);
        init();
    }

    public SubscriptionBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubscriptionBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected BaseBannerAdapter createAdapter(Context context, List<BannerModel> datas) {
        // Keeps the adapter in this class's own field as well as returning it to the base class.
        adapter = new SubscriptionBannerAdapter(context, datas);
        return adapter;
    }

    public void init() {

    }

    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {


        if (dataCount < 2) { // 少于两项时不跟踪滚动位置
            return;
        }

        // Assumes each item is as wide as the banner, which the ratio below relies on.
        int realPosition = layoutManager.findFirstVisibleItemPosition();// 实际的位置
        View view = layoutManager.findViewByPosition(realPosition);
        float itemWidth = getWidth();

        // 页面滚动百分比
        double percent;
        if (itemWidth != 0 && view != null) {
            // For example, with width 1000 and a right edge at 850 the ratio is 0.85, so the first
            // visible item is current; at 150 it is 0.15, so the next item is current. Between 0.2
            // and 0.8 the index is left alone, so it does not flicker mid-swipe.
            percent = (1.0f * view.getRight()) / itemWidth;
        } else {
            return;
        }

        if (percent > .80) { // 大于80%：当前为第一个可见项
            if (currentIndex != realPosition) {
                currentIndex = realPosition;
                onIndexChanged();
            }

        } else if (percent < 0.20) { // 小于20%：当前为下一项
            realPosition++;

            if (currentIndex != realPosition) {
                currentIndex = realPosition;
                onIndexChanged();
            }

        }
    }

    @Override
    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // Changes the index only when the first and last visible positions match, that is, when
        // one item fills the banner.
        if (currentIndex != firstVisibleItemPosition && firstVisibleItemPosition == lastVisibleItemPosition) {
            currentIndex = firstVisibleItemPosition;
            onIndexChanged();
        }

    }

    @Override
    protected LinearLayoutManager createLayoutManager(Context mContext, int rotate) {
        // The rotate argument is ignored; the layout is always horizontal and not reversed.
        return new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * The argument is an offset, not a position: with currentIndex 5, setIndex(1) jumps to 6
     * without animation and then fires onIndexChanged.
     */
    public void setIndex(int index) {
        this.currentIndex += index;
        this.recyclerView.scrollToPosition(this.currentIndex);
        this.onIndexChanged();
    }

    public void onDestroy() {
        // do nothing
    }


    private BaseBannerAdapter adapter;

}
