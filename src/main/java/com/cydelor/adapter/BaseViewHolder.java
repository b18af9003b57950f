/*
 * Base for the holders the adapter binds: bind first stores the item, then calls onBind, and
 * bindPosition calls onPreBind before onBindPosition. Subclasses implement those two hooks and may
 * override bindData, onPreBind and onRecyclerAttached; the find helpers and getContext all work
 * from the row's itemView.
 */
package com.cydelor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private T item;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * An override that skips super leaves item unset.
     */
    protected void bindData(int pos, T t, int type) {
        item = t;
    }

    /**
     * 给View绑定数据
     */
    final void bind(int pos, T t, int type) {
        bindData(pos, t, type);
        onBind(pos, t, type);
    }

    final void bindPosition(int position) {
        onPreBind(position);
        onBindPosition(position);
    }

    protected void onPreBind(int position) {
    }

    public abstract void onBind(int pos, T t, int type);

    public abstract void onBindPosition(int position);

    public void onRecyclerAttached(RecyclerView recyclerView) {

    }

    public ImageView findImageView(@IdRes int idRes) {
        return getRootView().findViewById(idRes);
    }

    public TextView findTextView(@IdRes int idRes) {
        return getRootView().findViewById(idRes);
    }


    public Context getContext() {
        return itemView.getContext();
    }

    public View getRootView() {
        return itemView;
    }

}
