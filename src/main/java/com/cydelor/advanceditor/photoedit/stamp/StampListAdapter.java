/*
 * Binds each stamp of the category given at construction to an image cell, drawing it with
 * createStamp on every bind. The stamp rides along as the cell's tag, so a listener that receives
 * the view and position can read the stamp from the view.
 */
package com.cydelor.advanceditor.photoedit.stamp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.stamp.Stamp;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickerHelper;

import java.util.List;

/** The stamps of one category in a grid; each cell carries its stamp as the view's tag. */
public class StampListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnStampClickListener {
        void onStampClick(View view, int position);
    }

    private final Context context;
    private final List<Stamp> stamps;
    private StickerHelper stickerHelper;
    private OnStampClickListener listener;

    public StampListAdapter(Context context, StampCategory category) {
        this.context = context;
        // Counts and binds read the list that getStamps returns.
        this.stamps = category.getStamps();
    }

    public void setStickerHelper(StickerHelper stickerHelper) {
        this.stickerHelper = stickerHelper;
    }

    public void setOnStampClickListener(OnStampClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 96 dp in pixels: at density 3.0 each cell is 288 px tall and spans the column width.
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Stamp stamp = stamps.get(position);
        ImageView view = (ImageView) holder.itemView;
        // A fresh bitmap per bind; the tag is set in the same pass so a recycled cell never keeps
        // the previous stamp.
        view.setImageBitmap(stamp.createStamp());
        view.setTag(stamp);
        view.setOnClickListener(v -> {
            if (listener != null) {
                // Position read when clicked, so it follows moves since binding.
                listener.onStampClick(v, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stamps.size();
    }
}
