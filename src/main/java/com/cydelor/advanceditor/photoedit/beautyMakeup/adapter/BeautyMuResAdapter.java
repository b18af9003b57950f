/*
 * Shows one list made of the current kind's templates followed by shop offers for that kind.
 * updateResource switches the kind and clears the offers, and onShopResourceInfoAttached fills
 * them only if its kind is still the one shown. Only template cells react to clicks: a click
 * stores the position under the current kind, rebinds all cells and hands the template to the
 * listener.
 */
package com.cydelor.advanceditor.photoedit.beautyMakeup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.engine.MakeupType;
import com.cydelor.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The makeups of the kind shown, then the shop's offers of that kind (shown, not applied here). It
 * remembers the picked position per kind; position 0 is "no makeup".
 */
public class BeautyMuResAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnBeautyResourceListener {
        void onResourceClick(MakeupTemplate template, int pos);
    }

    private final Context context;
    /**
     * Empty until initTemplatePosition; a kind without an entry counts as position 0.
     */
    private final Map<MakeupType, Integer> positions = new EnumMap<>(MakeupType.class);
    private final List<MakeupTemplate> templates = new ArrayList<>();
    private final List<ResourceInfo> offers = new ArrayList<>();
    /**
     * The kind whose templates are shown; clicks store their position under it.
     */
    private MakeupType type = MakeupType.STYLE;
    private OnBeautyResourceListener listener;

    public BeautyMuResAdapter(Context context) {
        this.context = context;
    }

    public void setOnBeautyResourceListener(OnBeautyResourceListener listener) {
        this.listener = listener;
    }

    /** The panel opens with the first style on and no other makeup. */
    public void initTemplatePosition() {
        for (MakeupType makeup : MakeupType.values()) {
            // For example, after this STYLE maps to 1 and LIPS to 0.
            positions.put(makeup, makeup == MakeupType.STYLE ? 1 : 0);
        }
    }

    public int getCurrentTemplatePosition(MakeupType makeup) {
        Integer position = positions.get(makeup);
        return position == null ? 0 : position;
    }

    public void updateResource(MakeupType makeup, List<MakeupTemplate> list) {
        type = makeup;
        templates.clear();
        templates.addAll(list);
        offers.clear();
        notifyDataSetChanged();
    }

    public void onShopResourceInfoAttached(List<ResourceInfo> list, MakeupType makeup) {
        // A list that arrives for a kind no longer shown is dropped, so it cannot append to
        // another kind's templates.
        if (makeup != type) {
            return;
        }
        offers.clear();
        for (ResourceInfo info : list) {
            if (info.getStatus() != 2) {
                offers.add(info);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int size = DensityUtil.dp2px(context, 64f);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        // Positions past the templates index into offers: with 3 templates, position 4 shows
        // offers[1].
        if (position >= templates.size()) {
            ResourceInfo offer = offers.get(position - templates.size());
            view.setText(offer.getTitle() != null ? offer.getTitle() : offer.getResourceName());
            view.setTextColor(Color.DKGRAY);
            // Clears any click listener a recycled holder may still carry from a template cell.
            view.setOnClickListener(null);
            return;
        }
        view.setText(templates.get(position).mTitle);
        view.setTextColor(position == getCurrentTemplatePosition(type) ? Color.WHITE : Color.GRAY);
        view.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            // Also ignores positions that have become offer cells since binding.
            if (pos < 0 || pos >= templates.size()) {
                return;
            }
            positions.put(type, pos);
            // Every cell is rebound because the old highlight's position is not kept here.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onResourceClick(templates.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return templates.size() + offers.size();
    }
}
