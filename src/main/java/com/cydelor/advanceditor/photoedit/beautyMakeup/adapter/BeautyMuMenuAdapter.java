/*
 * Lists the makeup kind titles as fixed-width text cells and highlights one selected cell. A click
 * moves the highlight and reports the clicked index, which is the index into TITLES, to the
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

import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.common.utils.DensityUtil;

/** The kinds of makeup of the beauty-makeup panel, in the panel's menu order; one is selected. */
public class BeautyMuMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnBeautyMenuListener {
        void onMenuClick(int pos);
    }

    /**
     * The order here defines the index passed to onMenuClick.
     */
    private static final int[] TITLES = {R.string.adedit_makeup_style, R.string.adedit_makeup_lips,
            R.string.adedit_makeup_eyebrow, R.string.adedit_makeup_eyeshadow, R.string.adedit_makeup_contour,
            R.string.adedit_makeup_blush};

    private final Context context;
    private OnBeautyMenuListener listener;
    /**
     * Starts at 0, the style entry.
     */
    private int selected;

    public BeautyMuMenuAdapter(Context context) {
        this.context = context;
    }

    public void setOnBeautyMenuListener(OnBeautyMenuListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dp2px(context, 72f), ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(TITLES[position]);
        view.setTextColor(position == selected ? Color.WHITE : Color.GRAY);
        view.setOnClickListener(v -> {
            // Takes the live position rather than the bound one, since the click may come after
            // items moved; it is negative when the holder is no longer bound.
            int pos = holder.getBindingAdapterPosition();
            if (pos < 0) {
                return;
            }
            int old = selected;
            selected = pos;
            // Both cells are rebound so the old one turns gray and the new one white; clicking the
            // already selected cell still calls the listener.
            notifyItemChanged(old);
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onMenuClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }
}
