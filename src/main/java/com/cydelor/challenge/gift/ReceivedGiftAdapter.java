/*
 * Lists the gifts a user has received, each with a 100x100 WebP thumbnail, its name and its
 * quantity. The adapter stores the caller's list reference and reads it directly for both count
 * and binding. Each holder looks up its three views once when it is created.
 */
package com.cydelor.challenge.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.util.List;

public class ReceivedGiftAdapter extends RecyclerView.Adapter<ReceivedGiftAdapter.ReceivedGiftViewHolder> {

    private Context context;
    private List<GiftBean> items;

    ReceivedGiftAdapter(Context context, List<GiftBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ReceivedGiftViewHolder holder, int position) {
        GiftBean item = items.get(position);
        // Requests a scaled WebP variant of the static image URL, built by BitmapServerUtil with
        // the C_100_100 scale, instead of loading the stored URL as is.
        String webpUrl = BitmapServerUtil.getScaledUrl(item.mStaticUrl, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
        Glide.with(context)
                .load(webpUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.sc_placeholder_gift)
                        .error(R.drawable.sc_placeholder_gift))
                .into(holder.iconView);

        holder.nameView.setText(item.mGoodsName);
        // Both branches produce the same text, e.g. num 3 shows "x3".
        if (item.isGift()) {
            holder.qtyView.setText(String.format("x%s", item.num));
        } else {
            holder.qtyView.setText(String.format("x%s", item.num));
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size is called without a check.
        return items.size();
    }

    @Override
    public ReceivedGiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift_received_in_list, parent, false);
        return new ReceivedGiftViewHolder(view);
    }

    /**
     * A static nested class, so holders keep no reference to the adapter.
     */
    static class ReceivedGiftViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView qtyView;

        ReceivedGiftViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_gift);
            nameView = itemView.findViewById(R.id.tv_gift_name);
            qtyView = itemView.findViewById(R.id.tv_gift_qty);
            RelativeLayout giftLayout = itemView.findViewById(R.id.rl_gift_received);
        }
    }
}
