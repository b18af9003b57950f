/*
 * Shows a plain list of friends with avatar and name, and reports a tapped row's position to an
 * IndexChangeListener with element 0. Each bind shows a placeholder avatar first, then loads the
 * head image at the 100x100 scale. The loaded bitmap is used only if its url still matches the
 * user now bound to that row.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.IndexChangeListener;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.widget.CircleImageView;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideBitmapLoader;

import java.util.List;

public class FriendSimpleAdapter extends RecyclerView.Adapter<FriendSimpleAdapter.SimpleViewHolder> {

    private IndexChangeListener listener;
    private Context context;
    private List<MatchUser> users;


    FriendSimpleAdapter(Context context, List<MatchUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return CollectionUtils.isEmpty(users) ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        final MatchUser user = users.get(position);
        // The placeholder goes in first so a recycled row doesn't keep the previous friend's
        // avatar while the new one loads.
        holder.ivAvatar.setImageResource(R.drawable.sc_image_default_place_hold_100);

        GlideBitmapLoader loader = GlideBitmapLoader.create(holder.itemView.getContext());
        loader.setUrl(user.getHeadImageUrl());
        loader.setScale(BitmapServerUtil.Scale.C_100_100);
        loader.setCallback(new GlideBitmapLoader.LoadCallback() {
            @Override
            public void onResourceReady(Bitmap resource, String url) {
                // A bitmap whose url differs from the head image url of the user now bound to this row is ignored.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION && current < getItemCount()
                        && url.equals(users.get(current).getHeadImageUrl())) {
                    holder.ivAvatar.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed() {

            }
        });
        loader.load();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at this bind is reported; SendToFragment checks it against
                // its own list before using it.
                if (listener != null) {
                    listener.onIndexChanged(position, 0);
                }
            }
        });
        holder.tvName.setText(user.userName);

    }


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SimpleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_in_simple_friend_list, viewGroup, false));
    }

    /**
     * Replaces the list and rebinds every row. SendToFragment passes the same list that its click
     * handler reads, so both refer to the same entries.
     */
    public void setUsers(List<MatchUser> users) {
        this.users = users;
        this.notifyDataSetChanged();

    }

    public void setOnItemClickListener(IndexChangeListener listener) {
        this.listener = listener;
    }


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ivAvatar;
        TextView tvName;

        SimpleViewHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.riv_image_user_photo);
            tvName = view.findViewById(R.id.tv_user_name);
        }
    }

}
