package com.cydelor.challenge.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base adapter that holds the banner selection listener. setListener is protected, so only
 * subclasses or this package can set it.
 */
public abstract  class BannerBaseAdapter <VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected BannerBaseLinearLayout.OnBannerSelectedListener listener;
    protected void setListener(BannerBaseLinearLayout.OnBannerSelectedListener listener) {
        this.listener = listener;
    }

}
