/*
 * Shows a list of game models as rounded image cards in a RecyclerView, each with a play button
 * that can be shown or hidden. Creating a holder stores the parent's context and the corner
 * radius, which binding and image loading then use, so a holder must be created before any bind.
 * Binding sets the button's visibility from the model, then posts a Glide load that waits until
 * the image view has been measured and crops to that size. A card click records how far the card
 * sits from the screen's horizontal center, then passes the position to the item click listener.
 * showAllButtons and hideAllButtons change the showButton flag on the shared models and rebind
 * every row.
 */
package com.cydelor.challenge.push.im.emoji;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BannerClickListener;
import com.cydelor.challenge.playland.GameModel;
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.widget.transformations.CropTransformation;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.ResourceUtils;

import java.util.List;

public class GameCardAdapter extends RecyclerView.Adapter<GameCardAdapter.GameViewHolder> {
    /**
     * The list is kept by reference, so the show and hide methods change the caller's GameModel
     * objects.
     */
    List<GameModel> gameModels;

    /**
     * Set in createGameViewHolder; null until the first holder is created.
     */
    Context context;
    /**
     * 4 dp converted to pixels for the current display, applied to both crop paths.
     */
    private int cornerRadius;



    public GameCardAdapter(List<GameModel> list) {
        this.gameModels = list;
    }

    // set item click listener
    BannerClickListener itemClickListener;
    public void setItemClickListener(BannerClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameViewHolder(parent, viewType);
    }

    public GameViewHolder createGameViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        cornerRadius = ResourceUtils.dpToPx(context, 4f);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_small_in_chat, parent, false);
        GameViewHolder gameCardViewHolder = new GameViewHolder(itemView);
        return gameCardViewHolder;
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView gameImage;
        TextView playButton;

        public GameViewHolder(View itemView) {
            super(itemView);
            gameImage = itemView.findViewById(R.id.rcv_game_image_in_chat);
            playButton = itemView.findViewById(R.id.tv_game_button_in_chat_play);
        }
    }

    /**
     * Returns "00" when the list is null or empty or the position is outside 0..size-1; for
     * example, with 3 items, position 3 or -1 gives "00".
     */
    public String getGameId(int position) {
        if (CollectionUtils.isEmpty(gameModels)
                || position > gameModels.size() - 1
                || position < 0) {
            return "00";
        }
        return gameModels.get(position).gameId;
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        bindGameViewHolder(holder, position);
    }

    /**
     * Pixels from the screen's horizontal center to the last clicked card's center; positive when
     * the card lies left of center.
     */
    public float clickCenterOffset = 0;
    public void bindGameViewHolder(GameViewHolder holder, final int position) {
        // Positions outside the list are skipped, leaving the holder's earlier visibility and
        // click listener in place.
        if (position >= 0 && position < gameModels.size()) {
            if (gameModels.get(position).showButton) {
                holder.playButton.setVisibility(View.VISIBLE);
            } else {
                holder.playButton.setVisibility(View.GONE);
            }

            // Posting delays the load until after layout, so the measured width and height used
            // for the crop are known.
            holder.gameImage.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the load if the stored context is an Activity that has been destroyed,
                    // so Glide does not start a request for it.
                    if (context instanceof Activity && AndroidUtils.isActivityDestroyed((Activity) context)) {
                        return;
                    }
                    Glide.with(context)
                            .load(gameModels.get(position).backgroundImageRes)
                            .apply(buildRequestOptions(gameModels.get(position), holder.gameImage.getMeasuredWidth(), holder.gameImage.getMeasuredHeight()))
                            .into(holder.gameImage);
                }
            });


            holder.gameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Uses integer division; for example, with a 1080 px screen, a card left edge
                    // at 100 and a width of 200, the offset is 540 - 200 = 340.
                    clickCenterOffset = ResourceUtils.getScreenWidth(context) / 2 - (location[0] + v.getWidth() / 2);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, 1);
                    }
                }
            });
        }
    }

    private RequestOptions buildRequestOptions(GameModel item, int width, int height) {
        // An item whose gameId is "-1" gets a centered crop; every other item keeps its top part,
        // cropped to the view's measured size. Both get rounded corners.
        if ("-1".equals(item.gameId)) {
            return RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(cornerRadius)));
        } else {
            return RequestOptions.bitmapTransform(new MultiTransformation<>(new CropTransformation(width, height, CropTransformation.CropType.TOP), new RoundedCorners(cornerRadius)));
        }
    }

    /**
     * Sets the flag on every model and then rebinds all rows so the change is shown.
     */
    public void showAllButtons() {
        for (int i = 0; i < getItemCount(); i++) {
            gameModels.get(i).showButton = true;
        }
        notifyDataSetChanged();
    }

    public void hideAllButtons() {
        for (int i = 0; i < getItemCount(); i++) {
            gameModels.get(i).showButton = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows.
        return CollectionUtils.isEmpty(gameModels) ? 0 : gameModels.size();
    }
}
