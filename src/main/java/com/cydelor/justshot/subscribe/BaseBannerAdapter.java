package com.cydelor.justshot.subscribe;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of a {@link BannerBaseLinearLayout}'s pages.
 */
public abstract class BaseBannerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
