/*
 * Binds a list of EmotionImageInfo entries to RecyclerView cells, loads each entry's url into the
 * cell's image with Glide, and passes taps to one optional listener. The adapter keeps the
 * caller's list by reference, so changes to that list appear only after the caller notifies the
 * adapter.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.push.im.server.EmotionImageInfo;

import java.util.List;

/**
 * The GIF strip of the chat input bar: one cell per GIF, showing its url; a tap reports the
 * cell's position.
 */
public class EmotionGifAdapter extends RecyclerView.Adapter<EmotionGifAdapter.GifHolder> {

    public interface OnEmotionClickListener {
        /**
         * position is read when the tap happens, and it can be RecyclerView.NO_POSITION (-1) while
         * an update is pending, so it does not always index the list.
         */
        void onEmotionClick(View view, int position);
    }

    private final Context context;
    private final List<EmotionImageInfo> gifs;
    /**
     * May be null. It is read on each tap, so setting it after cells are bound still affects the
     * cells already on screen.
     */
    private OnEmotionClickListener listener;

    public EmotionGifAdapter(Context context, List<EmotionImageInfo> gifs) {
        this.context = context;
        this.gifs = gifs;
    }

    public void setOnEmotionClickListener(OnEmotionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public GifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the context given at construction, not the parent's.
        // attachToRoot is false because RecyclerView attaches the view itself.
        return new GifHolder(LayoutInflater.from(context).inflate(R.layout.item_gif_in_gridview, parent, false));
    }

    @Override
    public void onBindViewHolder(final GifHolder holder, int position) {
        // Calling into() on a recycled holder replaces that view's earlier Glide request, so a
        // late load cannot show the previous cell's GIF.
        Glide.with(context).load(gifs.get(position).url).into(holder.gifImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // This reads the current adapter position instead of capturing the bound
                    // position, so a tap still reports the right index after items above it are
                    // inserted or removed without a rebind.
                    listener.onEmotionClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    static class GifHolder extends RecyclerView.ViewHolder {
        final ImageView gifImage;

        GifHolder(View itemView) {
            super(itemView);
            gifImage = itemView.findViewById(R.id.iv_emotion_item_gif);
        }
    }
}
