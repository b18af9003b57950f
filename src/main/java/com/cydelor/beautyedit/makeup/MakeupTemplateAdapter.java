/*
 * Shows makeup templates as square text cells in a RecyclerView and passes taps to a
 * ResourceAdapter listener. setItems replaces the whole list. An item with null data is the "none"
 * row: taps on it go to onHeaderClick, and taps on any other row go to onItemClick with its
 * position. Download progress is kept per position and shown instead of the name until
 * stopDownload removes it.
 */
package com.cydelor.beautyedit.makeup;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.adapter.ResourceAdapter;
import com.cydelor.beautyedit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The makeup templates of the panel: the empty row first, then shop and bundled ones; one is selected. */
public class MakeupTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ResourceAdapter.Item<MakeupTemplate>> items = new ArrayList<>();
    /**
     * Maps an adapter position to a download percent. It is keyed by position, so the progress
     * stays with the row's place in the list, not with its template.
     */
    private final Map<Integer, Integer> downloads = new HashMap<>();
    private ResourceAdapter.OnItemClickListener listener;
    /**
     * A value of -1 means no row is drawn as selected.
     */
    private int selected = -1;

    public void setOnItemClickListener(ResourceAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ResourceAdapter.Item<MakeupTemplate>> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // The whole list is refreshed because the previously selected row must also be redrawn in
        // grey.
        selected = position;
        notifyDataSetChanged();
    }

    public void startDownload(int position) {
        // A download shows 0% at once, before any progress arrives.
        setDownloadProgress(position, 0);
    }

    public void stopDownload(int position) {
        downloads.remove(position);
        notifyItemChanged(position);
    }

    public void setDownloadProgress(int position, int percent) {
        downloads.put(position, percent);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // The cell side is one and a half times dp_40, so 40 px gives 60 px.
        int size = parent.getResources().getDimensionPixelSize(R.dimen.dp_40) * 3 / 2;
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        MakeupTemplate template = items.get(position).data;
        // The label is chosen in this order: the "none" text, then the progress, then the shop
        // title, then the folder name. A shop template whose title is null shows its folder name.
        Integer progress = downloads.get(position);
        if (template == null) {
            view.setText(R.string.adedit_makeup_none);
        } else if (progress != null) {
            view.setText(progress + "%");
        } else {
            view.setText(template instanceof ShopMakeupTemplate && ((ShopMakeupTemplate) template).getTitle() != null
                    ? ((ShopMakeupTemplate) template).getTitle() : template.getName());
        }
        view.setTextColor(position == selected ? Color.WHITE : Color.GRAY);
        view.setOnClickListener(v -> {
            // The position is read at click time because the row may have moved since it was
            // bound. A negative value means the row is no longer in the adapter.
            int pos = holder.getBindingAdapterPosition();
            if (listener == null || pos < 0) {
                return;
            }
            if (items.get(pos).data == null) {
                listener.onHeaderClick();
            } else {
                listener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
