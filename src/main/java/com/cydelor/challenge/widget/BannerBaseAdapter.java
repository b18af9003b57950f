/*
 * RecyclerView adapter base that keeps a BannerBaseLinearLayout.OnIndexChangedListener in a
 * protected field for subclasses; setListener only stores the reference and nothing here calls it.
 */
package com.cydelor.challenge.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.justshot.subscribe.BannerBaseLinearLayout;

public abstract  class BannerBaseAdapter <VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected BannerBaseLinearLayout.OnIndexChangedListener listener;
    protected void setListener(BannerBaseLinearLayout.OnIndexChangedListener listener) {
        this.listener = listener;
    }

}
