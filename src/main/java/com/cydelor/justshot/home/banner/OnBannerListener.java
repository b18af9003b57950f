package com.cydelor.justshot.home.banner;

/**
 * Told when a banner page is clicked, with the page's data and its real (unpadded) position.
 */
public interface OnBannerListener<T> {
    void OnBannerClick(T data, int position);
}
