/*
 * Binds a list to a RecyclerView through holders made by the subclass: each bind first calls
 * refresh with the position, then bind with the item and NO_POSITION, and each recycled holder is
 * passed on to onHolderRecycled.
 */
package com.cydelor.common.adapter.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter whose holders bind one item each: every bind refreshes the holder, then hands it
 * its item.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected final Context context;
    protected List<T> items;
    protected final RecyclerView recyclerView;

    public BaseRecyclerAdapter(Context context, List<T> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
    }

    /**
     * Gets the adapter's stored context; the parent view and its context are not passed on.
     */
    public abstract BaseViewHolder onCreateHolder(Context context, int viewType);

    protected abstract void onHolderRecycled(BaseViewHolder holder);

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no holder is bound for it.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(context, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Refresh runs first so the holder drops what it showed for an earlier item before the new
        // item arrives.
        holder.refresh(position);
        // No item is marked selected by this adapter.
        holder.bind(position, getItem(position), RecyclerView.NO_POSITION);
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        onHolderRecycled(holder);
    }
}
