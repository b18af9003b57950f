package com.cydelor.challenge.base;

/**
 * Callback that receives a page position and its scroll offset, as a fraction and in pixels.
 */
public interface PageScrollListener {
    void onPageScrolled(int position, float positionOffset, float positionOffsetPixels);
}
