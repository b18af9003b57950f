package com.cydelor.challenge.widget;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseBannerAdapter<VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {

    /**
     * Subclasses report item selection through this listener, set via setListener.
     */
    protected BannerBaseLinearLayout.OnBannerItemSelectedListener listener;

    protected void setListener(BannerBaseLinearLayout.OnBannerItemSelectedListener listener) {
        this.listener = listener;
    }
}
