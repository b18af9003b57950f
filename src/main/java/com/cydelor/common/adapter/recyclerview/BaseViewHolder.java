package com.cydelor.common.adapter.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Holder of {@link BaseRecyclerAdapter}: reset by refresh, then given its item by bind. */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void refresh(int position);

    public abstract void bind(int position, T data, int selectId);

    public Context getContext() {
        return itemView.getContext();
    }
}
