/*
 * Binds the makeup modes into RecyclerView rows that reuse the beauty item layout. An enabled flag
 * greys out every row, hides changed marks and makes clicks do nothing. When the rows are enabled,
 * a click records the position and reports the mode to the listener set through setFilterAdapter.
 * resetChanges clears the changed flag on every mode, which affects every list that shows those
 * shared enum constants.
 */
package com.cydelor.justshot.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.List;

import sweetsnap.lite.snapchat.R;

public class MakeupListAdapter extends RecyclerView.Adapter<MakeupListAdapter.MakeupItemHolder> {
    private List<BeautyManager.MakeupMode> modes = null;
    private LinkedHashSet<BeautyListItemView> boundItemViews = new LinkedHashSet();
    /**
     * Must be set before an enabled row is clicked, because the click handler calls it directly.
     */
    private MakeupClickListener filterAdapter;
    private int selectedPosition;
    private boolean enabled = true;
    private Context context;

    public MakeupListAdapter(Context context, List<BeautyManager.MakeupMode> modes) {
        this.context = context;
        this.modes = modes;
    }

    public void resetChanges() {
        // Requires a non-null modes list. A rebind is requested once per mode.
        for (BeautyManager.MakeupMode mode : modes) {
            mode.change(false);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return modes != null && modes.size() > 0 ? modes.size() : 0;
    }

    @Override
    public MakeupItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MakeupItemHolder(LayoutInflater.from(context).inflate(R.layout.beauty_item, parent, false));
    }

    public void setItemsEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public void setFilterAdapter(MakeupClickListener filterAdapter) {
        this.filterAdapter = filterAdapter;
    }

    @Override
    public void onBindViewHolder(final MakeupItemHolder holder, @SuppressLint("RecyclerView") final int position) {
        final BeautyManager.MakeupMode mode = modes.get(position);
        String name = context.getString(mode.getTextId());
        // Passes a color selector resource rather than a hex string, so the label color follows
        // the view's state.
        holder.item.setBeautyName(name, R.color.beauty_reset_text_white_selector);
        holder.item.setBeautyThumb(mode.getImgId());
        holder.item.setTag(mode);
        holder.item.setId(position);
        holder.item.setEnabled(enabled);
        // When the rows are disabled, no changed mark is shown, whatever the mode's flag.
        holder.item.showChangedMark(enabled ? mode.isChanged() : false);

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the rows are disabled, clicks are ignored entirely.
                if (!enabled) return;
                BeautyListItemView v = (BeautyListItemView) view;
                // The position comes from the view id, which onBindViewHolder set to the adapter
                // position.
                int position = getItemPosition(v);

                BeautyManager.MakeupMode mode = (BeautyManager.MakeupMode) v.getTag();
                selectedPosition = position;
                filterAdapter.onMakeupClick(view.getId(), mode);
                notifyDataSetChanged();
            }
        });
        if (!boundItemViews.contains(holder.item)) {
            boundItemViews.add(holder.item);
        }
    }

    @Override
    public void onViewRecycled(MakeupItemHolder holder) {
        super.onViewRecycled(holder);
        boundItemViews.remove(holder.item);
    }

    public static class MakeupItemHolder extends RecyclerView.ViewHolder {
        BeautyListItemView item;

        MakeupItemHolder(View view) {
            super(view);
            view.setLongClickable(true);
            item = view.findViewById(R.id.item_beauty_list);
        }
    }

    public interface MakeupClickListener {
        void onMakeupClick(int position, BeautyManager.MakeupMode makeupMode);
    }

    private int getItemPosition(View v) {
        return v.getId();
    }
}
