/*
 * Fills one page of an eight-cell emoji grid from a shared list of EmotionImageInfo and loads each
 * cell's image with Glide, center-cropped with rounded corners. getView turns the grid position
 * into an absolute list index (page * 8 + position) and checks whether the cell's url has changed.
 * When it has, it hands loading to loadGif, whose Glide callbacks switch between the progress bar,
 * the tap-to-retry view and a clickable cell. A cell becomes tappable only after its image has
 * loaded, and a tap reports the absolute index to the listener set through
 * setOnEmotionClickListener.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cydelor.challenge.R;
import com.cydelor.challenge.push.im.server.EmotionImageInfo;
import com.cydelor.common.utils.DisplayUtils;

import java.util.List;

public class EmotionGridAdapter extends BaseAdapter {

    private Context context;
    private OnEmotionClickListener listener;
    /**
     * Zero-based page index; page 2 covers list entries 16 to 23.
     */
    public int page;
    private List<EmotionImageInfo> emotions;


    public EmotionGridAdapter(Context context, int page, List<EmotionImageInfo> emotions) {
        this.context = context;
        this.page = page;
        this.emotions = emotions;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final GifViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_gif_in_gridview, viewGroup, false);
            holder = new GifViewHolder();
            holder.container = view.findViewById(R.id.item_view);
            holder.gifImage = view.findViewById(R.id.iv_emotion_item_gif);
            holder.progressBar = view.findViewById(R.id.pb_loading_tips);
            holder.failedView = view.findViewById(R.id.ll_gif_load_failed);
            // The holder is kept under a resource-id key so that the container's plain tag stays
            // free for the absolute index.
            view.setTag(R.id.gif_holder, holder);
        } else {
            holder = (GifViewHolder) view.getTag(R.id.gif_holder);
        }
        // The container click reads this absolute index back; page 1, position 3 gives 11.
        holder.container.setTag(page * 8 + position);
        final String url;
        // Cells past the end of the list get an empty url. With 10 emotions, page 1 position 3
        // (index 11) is 11 >= 10, so that cell is cleared and left unclickable.
        if ((page * 8 + position) < emotions.size()) {
            url = emotions.get(position + page * 8).url;
        } else {
            url = "";
        }
        final String finalUrl = url;
        // The retry tap reloads the url of this bind. Each bind replaces the listener, so a
        // recycled view retries its current url.
        holder.failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGif(holder, finalUrl);
            }
        });

        // The glide tag holds the last url requested for this ImageView. Rebinding a cell to the
        // same url therefore keeps its image and state instead of restarting the load.
        if (!url.equals(holder.gifImage.getTag(R.id.sc_glide_tag))) {
            holder.gifImage.setTag(R.id.sc_glide_tag, url);
            if (url.isEmpty()) {
                Glide.with(context).clear(holder.gifImage);
                holder.container.setClickable(false);
                holder.progressBar.setVisibility(View.GONE);
                holder.failedView.setVisibility(View.GONE);
            } else {
                loadGif(holder, url);
            }
        }
        // setOnClickListener makes a view clickable, so the state that loading set is saved here
        // and restored after the listener is attached. Without this, cells that are still loading
        // or have failed would accept taps.
        final boolean clickable = holder.container.isClickable();
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmotionClick(v, (Integer) v.getTag());
                }

            }
        });
        holder.container.setClickable(clickable);
        return view;
    }

    public void setOnEmotionClickListener(OnEmotionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // There are always eight cells per page, even when fewer emotions remain; getView blanks
        // the extra cells.
        return 8;
    }

    @Override
    public EmotionImageInfo getItem(int position) {
        // Maps the in-page position to the list index the same way getView does.
        return emotions.get(position + page * 8);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void loadGif(final GifViewHolder holder, final String url) {
        // The cell stays unclickable and shows the spinner until onResourceReady runs.
        holder.container.setClickable(false);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.failedView.setVisibility(View.GONE);

        // Read once when the request starts; both callbacks compare the requested url with this
        // value before changing any views.
        final String tag = (String) holder.gifImage.getTag(R.id.sc_glide_tag);

        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                        new CenterCrop(),
                        new RoundedCorners(DisplayUtils.dpToPx(context, 8.0F)))))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (url.equals(tag)) {
                            holder.container.setClickable(true);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.failedView.setVisibility(View.GONE);
                        }

                        // Returning false lets Glide go on to put the drawable into the ImageView
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (url.equals(tag)) {
                            holder.container.setClickable(false);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.failedView.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                })
                .into(holder.gifImage);
    }

    public interface OnEmotionClickListener {
        void onEmotionClick(View view, int position);
    }

    class GifViewHolder {
        private ViewGroup container;
        private ImageView gifImage;
        private ProgressBar progressBar;
        private View failedView;
    }
}
