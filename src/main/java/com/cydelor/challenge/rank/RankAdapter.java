/*
 * Binds a list of RankModel entries to RecyclerView rows. Each row shows an avatar loaded in the
 * background, a rank number styled by the entry's rankType, the rank value and the user name, and
 * a tap passes the entry to the listener. The adapter reads the list it was given by reference,
 * and setData only swaps that reference, so the caller has to trigger the redraw.
 */
package com.cydelor.challenge.rank;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.widget.CircleImageView;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideBitmapLoader;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<RankModel> rankList;
    /**
     * Called on every row tap, so it needs to be set, through this field or
     * setOnItemClickListener, before any row can be clicked.
     */
    public OnRankItemClickListener itemClickListener;

    public RankAdapter(Context context, List<RankModel> rankList) {
        this.context = context;
        this.rankList = rankList;
    }

    @Override
    public int getItemCount() {
        return rankList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's uid parsed to a long by FormatUtils; RecyclerView only
        // consults it when stable ids are turned on.
        return FormatUtils.parseLong(rankList.get(position).uid);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because getItemViewType always returns 1, so onCreateViewHolder always
        // builds a RankViewHolder.
        bindRank((RankViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_rank_in_list, parent, false);
        return new RankViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void setData(List<RankModel> rankList) {
        this.rankList = rankList;
    }

    /**
     * Every bind stores a new loader on the holder, and both callbacks compare the holder's
     * current loader with their own before touching the view. If a recycled holder moves from row
     * 3 to row 10, a late result for row 3 finds row 10's loader there and is dropped rather than
     * showing the wrong avatar.
     */
    private void bindRank(RankViewHolder holder, final int position) {
        GlideBitmapLoader imageLoader = GlideBitmapLoader.create(context);
        holder.avatarLoader = imageLoader;
        imageLoader.setUrl(rankList.get(position).userImage);
        imageLoader.setScale(BitmapServerUtil.Scale.C_100_100);
        imageLoader.setCallback(new GlideBitmapLoader.LoadCallback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String saveName) {
                if (holder.avatarLoader != imageLoader) {
                    return;
                }
                holder.avatarView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed() {
                if (holder.avatarLoader != imageLoader) {
                    return;
                }
                holder.avatarView.setImageResource(R.drawable.icon_default_user_head_image);
            }
        });
        // Started only after the callback is set, so even a quick result reaches it.
        imageLoader.load();

        // Types 4, 5, 8 and 9 color both number and value pink, while 1, 2 and 7 color them
        // yellow, both at 14 sp. Type 10 uses a third color at 18 sp with a W prefix, so rankId 3
        // shows as W3, and it leaves the value color as it was.
        if (rankList.get(position).rankType == 4
                || rankList.get(position).rankType == 5
                || rankList.get(position).rankType == 8
                || rankList.get(position).rankType == 9) {
            holder.rankNumberView.setTextColor(context.getResources().getColor(R.color.text_pink_line));
            holder.rankNumberView.setTextSize(14);
            holder.valueView.setTextColor(context.getResources().getColor(R.color.text_pink_line));
            holder.rankNumberView.setText(String.valueOf(rankList.get(position).rankId));
        } else if (rankList.get(position).rankType == 1
                || rankList.get(position).rankType == 2
                || rankList.get(position).rankType == 7) {
            holder.rankNumberView.setTextColor(context.getResources().getColor(R.color.text_color_yellow_vip2));
            holder.valueView.setTextColor(context.getResources().getColor(R.color.text_color_yellow_vip2));
            holder.rankNumberView.setTextSize(14);
            holder.rankNumberView.setText(String.valueOf(rankList.get(position).rankId));
        } else if (rankList.get(position).rankType == 10) {
            //明星
            holder.rankNumberView.setTextColor(context.getResources().getColor(R.color.textview_yellow_4));
            holder.rankNumberView.setTextSize(18);
            holder.rankNumberView.setText("W" + rankList.get(position).rankId);
        }

        // The cast drops the fraction, so a rankValue of 1234.9 is shown as 1234.
        holder.valueView.setText(String.valueOf((int) rankList.get(position).rankValue));
        holder.nameView.setText(rankList.get(position).userName);

        holder.rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at tap time with the captured position, so after setData the
                // entry at that index of the new list is passed.
                itemClickListener.onItemClick(rankList.get(position));
            }
        });
    }

    public void setOnItemClickListener(OnRankItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class RankViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarView;
        GlideBitmapLoader avatarLoader;
        TextView nameView;
        TextView rankNumberView;
        TextView valueView;
        LinearLayout rankLayout;

        public RankViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_user_image);
            nameView = itemView.findViewById(R.id.tv_user_name);
            valueView = itemView.findViewById(R.id.tv_rank_value);
            rankNumberView = itemView.findViewById(R.id.tv_rank_number);
            rankLayout = itemView.findViewById(R.id.ll_user_rank);
        }
    }

    public interface OnRankItemClickListener {
        void onItemClick(RankModel rankModel);
    }
}
