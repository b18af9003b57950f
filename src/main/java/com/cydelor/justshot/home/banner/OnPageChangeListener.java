package com.cydelor.justshot.home.banner;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Page events of a {@link Banner}; positions are real (unpadded) positions. Also told when a page's
 * holder leaves the window.
 */
public interface OnPageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);
}
