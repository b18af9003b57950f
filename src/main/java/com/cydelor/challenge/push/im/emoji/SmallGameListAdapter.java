/*
 * Binds a list of GameModel entries to small game tiles in a RecyclerView, each with an image and
 * a play button. Play buttons are shown or hidden for all entries at once by setting each model's
 * showButton flag and redrawing the whole list. Each image is loaded with Glide after the view has
 * been laid out, then cropped and given rounded corners. Tapping an image stores how far the
 * tile's center sits from the screen's horizontal center in centerOffset, then reports the tapped
 * index to the registered IndexChangeListener.
 */
package com.cydelor.challenge.push.im.emoji;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.IndexChangeListener;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.playland.GameModel;
import com.cydelor.challenge.widget.transformations.CropTransformation;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;

import java.util.List;

public class SmallGameListAdapter extends RecyclerView.Adapter<SmallGameListAdapter.GameViewHolder> {

    /**
     * Corner radius in pixels (4dp), set in onCreateViewHolder and read by createRequestOptions,
     * so it is only valid once a holder has been created.
     */
    private int cornerRadius;
    List<GameModel> games;
    Context context;
    IndexChangeListener listener;
    /**
     * Horizontal distance in pixels from the last tapped tile's center to the screen center,
     * positive when the tile lies left of center; it is written before the listener is called, so
     * the listener can read it.
     */
    public float centerOffset = 0;

    public SmallGameListAdapter(List<GameModel> games) {
        this.games = games;
    }

    /**
     * Returns the id of the game at index, or "00" when the list is null or empty or the index is
     * outside 0..size-1; for a list of three games, both 3 and -1 give "00".
     */
    public String getGameId(int index) {
        if (!CollectionUtils.isEmpty(games) && index <= games.size() - 1 && index >= 0) {
            return games.get(index).gameId;
        }
        return "00";
    }

    /**
     * Clears showButton on every model and redraws all rows, so each play button becomes GONE on
     * its next bind; showButtons does the reverse.
     */
    public void hideButtons() {
        for (int i = 0; i < getItemCount(); i++) {
            games.get(i).showButton = false;
        }
        notifyDataSetChanged();
    }

    public void showButtons() {
        for (int i = 0; i < getItemCount(); i++) {
            games.get(i).showButton = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero items, so no row is ever bound against it.
        if (CollectionUtils.isEmpty(games)) {
            return 0;
        }
        return games.size();
    }

    public void setListener(IndexChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context and the corner radius are taken from the parent each time a holder is
        // created; the radius converts 4dp to pixels for the current display.
        context = parent.getContext();
        cornerRadius = DisplayUtils.dp2px(context, 4.0F);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_small_in_chat, parent, false);
        return new GameViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        int index = position;
        // A position outside the list binds nothing.
        if (position < 0 || position >= games.size()) {
            return;
        }
        if (games.get(index).showButton) {
            holder.playButton.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.GONE);
        }
        // Load after layout so the measured size can drive the crop
        holder.gameImage.post(new Runnable() {
            @Override
            public void run() {
                // Glide refuses loads for a destroyed Activity, so the load is skipped when the
                // Activity is reported destroyed by the time the posted task runs.
                if (context instanceof Activity && ActivityUtils.isActivityDestroyed((Activity) context)) {
                    return;
                }
                // Glide treats an Integer model as a resource id; the crop size is the width and
                // height measured when this task runs.
                Glide.with(context)
                        .load(Integer.valueOf(GameModel.getGameImag(games.get(index).gameId)))
                        .apply(createRequestOptions(games.get(index), holder.gameImage.getMeasuredWidth(), holder.gameImage.getMeasuredHeight()))
                        .into(holder.gameImage);

            }
        });

        holder.gameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                // Example: on a 1080px-wide screen, a 200px tile whose left edge is at x=100 gives
                // 540 - (100 + 100) = 340.
                centerOffset = DisplayUtils.getScreenWidth(context) / 2 - (loc[0] + v.getWidth() / 2);
                if (listener != null) {

                    listener.onIndexChanged(index, 1);
                }
            }
        });
    }

    /**
     * The game with id "-1" gets a center crop; every other game is cropped from the top to the
     * view's measured size. Both then round their corners by cornerRadius.
     */
    private RequestOptions createRequestOptions(GameModel game, int viewWidth, int viewHeight) {
        if ("-1".equals(game.gameId)) {
            return RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(cornerRadius)));
        } else {
            return RequestOptions.bitmapTransform(new MultiTransformation<>(
                    new CropTransformation(viewWidth, viewHeight, CropTransformation.CropType.TOP),
                    new RoundedCorners(cornerRadius)));
        }
    }


    /**
     * Holds the tile's image view and its play-button text view, looked up once per inflated item.
     */
    public class GameViewHolder extends RecyclerView.ViewHolder {

        ImageView gameImage;

        TextView playButton;

        public GameViewHolder(View itemView) {
            super(itemView);
            gameImage = itemView.findViewById(R.id.rcv_game_image_in_chat);
            playButton = itemView.findViewById(R.id.tv_game_button_in_chat_play);
        }
    }
}
