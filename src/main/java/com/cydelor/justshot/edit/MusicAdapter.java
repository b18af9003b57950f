/*
 * RecyclerView adapter for the music picker. Items are appended with addItems, and each row shows
 * the item's name and an icon chosen from its assetPath. selectedPosition holds the highlighted
 * row; a click moves the highlight, refreshes the old row and reports the item's name, path and
 * position to the listener.
 */
package com.cydelor.justshot.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.resource.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    private Context context;
    private List<MusicItem> items;
    /**
     * Index 1, the second row, is highlighted before any click.
     */
    private int selectedPosition = 1;
    private OnMusicSelectListener listener;

    public MusicAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.music_item_layout, parent, false);
        return new MusicViewHolder(view);
    }

    public void addItems(List<MusicItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        // Called even when items is null, so the list redraws in either case.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder, final int position) {
        final MusicItem item = items.get(position);
        if (item != null) {
            holder.nameView.setText(item.name);
            if (!TextUtils.isEmpty(item.assetPath)) {
                // Paths beginning with "music" are loaded from the APK assets folder; "Mute" and
                // "Original" use built-in drawables, and other values leave the icon as it was
                // from the holder's last bind.
                if (item.assetPath.startsWith("music")) {
                    ImageLoader.with(context).load("file:///android_asset/" + item.assetPath).into(holder.iconView);
                } else if ("Mute".equals(item.assetPath)) {
                    ImageLoader.with(context).load(R.drawable.icon_mute_list).into(holder.iconView);
                } else if ("Original".equals(item.assetPath)) {
                    ImageLoader.with(context).load(R.drawable.icon_music_list).into(holder.iconView);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener, clicks change nothing, and clicking the already
                    // highlighted row is ignored.
                    if (listener != null) {
                        if (selectedPosition == position) {
                            return;
                        }
                        // The old row is rebound to clear its highlight, while this row is marked
                        // selected directly instead of being rebound.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = position;
                        holder.stateView.setSelected(true);
                        holder.nameView.setSelected(true);
                        listener.onMusicSelected(item.name, item.path, position);
                    }
                }
            });
        }

        // Set on every bind because holders are reused; a recycled row would otherwise keep
        // another row's highlight.
        if (selectedPosition == position) {
            holder.stateView.setSelected(true);
            holder.nameView.setSelected(true);
        } else {
            holder.stateView.setSelected(false);
            holder.nameView.setSelected(false);
        }
    }

    public void setListener(OnMusicSelectListener listener) {
        this.listener = listener;
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView stateView;
        private ImageView iconView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            stateView = itemView.findViewById(R.id.iv_state);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Called only when the selection moves to a different row.
     */
    public interface OnMusicSelectListener {
        void onMusicSelected(String name, String path, int position);
    }

}
