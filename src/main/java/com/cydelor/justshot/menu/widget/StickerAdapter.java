/*
 * Shows stickers as a grid of square thumbnails and lets the user toggle each one in or out of the
 * selectedStickers list held by the StickerManager singleton, so the selection outlives this
 * adapter and is shared with other users of that singleton. Binding loads the thumbnail, wires the
 * click toggle and restores the pressed overlay from that list. updateSelection selects or clears
 * all stickers at once and redraws. A listener, if set, is told about each click toggle.
 */
package com.cydelor.justshot.menu.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.cydelor.AppConfig;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.resource.ImageLoader;

import java.util.List;

import sweetsnap.lite.snapchat.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private Context context;
    private List<Sticker> stickers;
    private OnSelectionChangedListener listener;
    private StickerManager manager;

    public StickerAdapter(Context context) {
        this.context = context;
        manager = StickerManager.getInstance();
    }

    @Override
    public int getItemCount() {
        return stickers != null ? stickers.size() : 0;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_manager_item_view, parent, false);
        // Each cell is a square whose side is one sixth of the screen height: for a 1920-pixel
        // screen height, 1920 / 6 = 320 pixels.
        int width = AppConfig.getInstance().screenHeight/6;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
        view.setLayoutParams(layoutParams);
        return new StickerViewHolder(view);
    }

    /**
     * A null list is ignored. The first non-null list is kept as it is, and later, different lists
     * are copied into that first list, so it is changed in place. No redraw is requested here.
     */
    public void setStickers(List<Sticker> stickers) {
        if (stickers == null) {
            return;
        }
        if (this.stickers != null && this.stickers != stickers) {
            this.stickers.clear();
            this.stickers.addAll(stickers);
        } else {
            this.stickers = stickers;
        }
    }

    /**
     * Replaces the whole shared selection: it ends up empty when unchecked, or holding every
     * current sticker when checked. All rows are then rebound so the overlays match.
     */
    public void updateSelection(boolean checked) {
        manager.selectedStickers.clear();
        if (checked) {
            manager.selectedStickers.addAll(stickers);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        Sticker sticker = stickers.get(position);
        ImageLoader.with(context)
                .load(sticker.getRes_thumb())
                .apply(new RequestOptions().placeholder(R.drawable.default_big).centerCrop())
                .into(holder.icon);

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay's visibility is the selection state: it is flipped first and then
                // read back to decide whether to add or remove the sticker.
                holder.pressedIcon.setVisibility(holder.pressedIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (holder.pressedIcon.getVisibility() == View.VISIBLE) {
                    manager.selectedStickers.add(sticker);
                } else {
                    manager.selectedStickers.remove(sticker);
                }
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
        // Selection is matched by res_id rather than by object, so a sticker counts as selected
        // even when the list holds another object with the same id. This also resets the overlay
        // on recycled holders.
        boolean selected = false;
        for (int i = 0; i < manager.selectedStickers.size(); i++) {
            Sticker s = manager.selectedStickers.get(i);
            if (s.getRes_id() == sticker.getRes_id()) {
                selected = true;
                break;
            }
        }
        holder.pressedIcon.setVisibility(selected ? View.VISIBLE: View.GONE);
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView pressedIcon;

        public StickerViewHolder(View view) {
            super(view);
            icon =  view.findViewById(R.id.iv_icon_sticker);
            pressedIcon =  view.findViewById(R.id.iv_icon_sticker_pressed);
        }

    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }
}
