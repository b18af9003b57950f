/*
 * Base RecyclerView adapter that holds a BannerBaseLinearLayout index-change listener for
 * subclasses; a same-package caller assigns it through setListener.
 */
package com.cydelor.challenge.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.justshot.subscribe.BannerBaseLinearLayout;

public abstract class BaseBannerAdapter<VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {

    protected BannerBaseLinearLayout.OnIndexChangedListener listener;

    protected void setListener(BannerBaseLinearLayout.OnIndexChangedListener listener) {
        this.listener = listener;
    }
}
