/*
 * Holds the stamp categories shown as one row of text labels and reports taps with the tapped
 * category. addCategories drops cloud categories whose mRoot matches one already held and puts the
 * rest in front, while resetCategories replaces the whole list with held ones. Each label is
 * colored by selectedIndex and by the download state map keyed by resource id.
 */
package com.cydelor.advanceditor.photoedit.stamp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.base.ItemClickListener;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The stamp panel's row of categories: cloud categories first, then those held; the selected one is highlighted. */
public class StampCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<StampCategory> categories = new ArrayList<>();
    /**
     * Download state by category res id; a missing entry counts as not downloaded.
     */
    private final Map<Integer, Boolean> downloaded = new HashMap<>();
    private ItemClickListener<Object> listener;
    /**
     * -1 highlights no label.
     */
    private int selectedIndex = -1;

    public StampCategoryAdapter(Context context, List<StampCategory> categories) {
        this.context = context;
        this.categories.addAll(categories);
    }

    public void setOnItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /** Puts the cloud categories ahead of the others, less those held already; null only takes the download states. */
    public void addCategories(List<StampCategory> cloud, Map<Integer, Boolean> states) {
        if (cloud != null) {
            // Removes from the caller's list itself, so the caller sees the duplicates gone too;
            // matching is by mRoot.
            cloud.removeIf(c -> categories.stream().anyMatch(held -> held.mRoot.equals(c.mRoot)));
            // Index 0 keeps the cloud categories in their given order ahead of the held ones; no
            // notify call is made here, so the row changes once the caller notifies the adapter.
            categories.addAll(0, cloud);
        }
        downloaded.putAll(states);
    }

    public void resetCategories(List<StampCategory> held, int selected) {
        categories.clear();
        categories.addAll(held);
        selectedIndex = selected;
        notifyDataSetChanged();
    }

    /** The position of the category of this name, or -1. */
    public int findPosition(String key) {
        for (int i = 0; i < categories.size(); i++) {
            // Case-insensitive, and the first match wins.
            if (categories.get(i).getName().equalsIgnoreCase(key)) {
                return i;
            }
        }
        return -1;
    }

    public Object getItem(int position) {
        return position < 0 || position >= categories.size() ? null : categories.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 0, 24, 0);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StampCategory category = categories.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(category.getName());
        // Grey marks a cloud category that is not known as downloaded and whose local stamps are
        // invalid.
        boolean pending = category.isYunStamp() && !Boolean.TRUE.equals(downloaded.get(category.getResId()))
                && category.isLocalStampsInvalid();
        // The selected label stays yellow even when it is pending.
        view.setTextColor(position == selectedIndex ? Color.YELLOW : pending ? Color.GRAY : Color.WHITE);
        view.setOnClickListener(v -> {
            // Position read at click time so it follows moves since binding; NO_POSITION means the
            // item is leaving and the tap is dropped.
            int at = holder.getBindingAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, at, categories.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
