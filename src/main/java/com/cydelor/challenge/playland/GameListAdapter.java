/*
 * Binds a list of GameModel to cards inflated from one layout, whatever the view type. Each card's
 * colour, image and name come from the model, and GameModel's lookups by id are used where the
 * model leaves the image or the name at 0. The list is replaced whole through setGames, which
 * redraws every card. A null list becomes an empty one in both the constructor and setGames.
 * Helpers give a game's id by position and its tracking name by id.
 */
package com.cydelor.challenge.playland;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BannerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The playland's game cards: image, name and players online on the game's colour. The view type is
 * the model's type; a tap hands the position and that type to the click listener.
 */
public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameHolder> {

    /** Events of the game list; the playland needs none of them yet. */
    public interface GameListListener {
    }

    private final Context context;
    private List<GameModel> games;
    private GameListListener gameListListener;
    private BannerClickListener itemClickListener;

    public GameListAdapter(Context context, List<GameModel> games) {
        this.context = context;
        // null becomes an empty list, so getItemCount and the lookups never see null.
        this.games = games == null ? new ArrayList<GameModel>() : games;
    }

    public void setGameListListener(GameListListener listener) {
        this.gameListListener = listener;
    }

    public void setItemClickListener(BannerClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setGames(List<GameModel> games) {
        this.games = games == null ? new ArrayList<GameModel>() : games;
        notifyDataSetChanged();
    }

    /** The id of the game at this position, or null outside the list. */
    public String getGameId(int position) {
        // Out-of-range positions return null instead of throwing; for example, position 5 in a
        // list of 5.
        if (position < 0 || position >= games.size()) {
            return null;
        }
        return games.get(position).gameId;
    }

    /** The game's name as used in event tracking; unknown ids give "unknown". */
    public String toGameClassName(String gameId) {
        if (gameId == null) {
            return "unknown";
        }
        // Only the ids "00" to "03" are known; any other, such as "04", maps to "unknown".
        switch (gameId) {
            case "00":
                return "knife_hit";
            case "01":
                return "eliminate_bricks";
            case "02":
                return "flying_chess";
            case "03":
                return "snake_ladder";
            default:
                return "unknown";
        }
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type serves both as the view type and as the type handed to the click
        // listener; all types share one layout.
        return games.get(position).mModelType;
    }

    @Override
    public GameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sc_item_playland_game, parent, false);
        return new GameHolder(view);
    }

    @Override
    public void onBindViewHolder(GameHolder holder, final int position) {
        final GameModel game = games.get(position);
        // backgroundColor is a colour resource id; 0 leaves the card's background unchanged.
        if (game.backgroundColor != 0) {
            holder.card.setBackgroundColor(ContextCompat.getColor(context, game.backgroundColor));
        }
        // The model's own resources come first; when they are 0, the image and name are looked up
        // from the game id.
        holder.image.setImageResource(game.backgroundImageRes != 0 ? game.backgroundImageRes : GameModel.getGameImag(game.gameId));
        holder.name.setText(game.gameName != 0 ? game.gameName : GameModel.getGameName(game.gameId));
        holder.users.setText(String.valueOf(game.userCount));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is the one captured at bind time. setGames rebinds every card,
                    // so after a full replace it matches the new list.
                    itemClickListener.onItemClick(position, getItemViewType(position));
                }
            }
        });
    }

    /**
     * Holds the card's four views, found once for each inflated card.
     */
    static class GameHolder extends RecyclerView.ViewHolder {
        final View card;
        final ImageView image;
        final TextView name;
        final TextView users;

        GameHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.ll_playland_game_card);
            image = itemView.findViewById(R.id.iv_playland_game_image);
            name = itemView.findViewById(R.id.tv_playland_game_name);
            users = itemView.findViewById(R.id.tv_playland_game_users);
        }
    }
}
