/*
 * Fills a three-column grid of purchasable gifts, each cell showing an image, a name, a
 * coin-prefixed price and an optional badge. Cell size is worked out once from the screen width in
 * the constructor and applied to each new holder. A tap first reports the adapter position to the
 * optional listener and then makes that cell the selected one. The selected cell gets a visible
 * mask and a shrinking pulse on its icon, and every other cell is reset when the whole list is
 * rebound.
 */
package com.cydelor.challenge.gift;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.widget.CenteredImageSpan;
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener;
import com.cydelor.common.utils.DisplayUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class GiftPanelAdapter extends RecyclerView.Adapter<GiftPanelAdapter.GiftPanelViewHolder> {

    /**
     * -1 matches no position, so no cell is selected until a tap or a call to setSelectedPosition.
     */
    private int selectedPosition = -1;
    private Context context;
    /**
     * The adapter stores the caller's list reference and reads it directly in getItemCount and
     * onBindViewHolder.
     */
    private CopyOnWriteArrayList<GiftBean> gifts;
    private int itemSize;
    private OnItemClickListener listener;

    GiftPanelAdapter(Context context, CopyOnWriteArrayList<GiftBean> gifts) {
        this.context = context;
        this.gifts = gifts;
        // Three square cells per row: screen width minus 60 dp, divided by 3. For example, a 1080
        // px screen at 3x density (60 dp = 180 px) gives (1080 - 180) / 3 = 300 px. Integer
        // division drops any remainder.
        this.itemSize = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 60)) / 3;
    }

    /**
     * Type 1 maps to the hot badge and type 2 to the new badge. Any other type returns 0, and
     * setImageResource(0) clears the image, so a recycled cell does not keep a previous badge.
     */
    private int getBadgeRes(int badgeType) {
        int resId = 0;
        if (badgeType == 1) {
            resId = R.drawable.sc_badge_gift_hot;
        } else if (badgeType == 2) {
            resId = R.drawable.sc_badge_gift_new;
        }
        return resId;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public void onBindViewHolder(GiftPanelViewHolder holder, int position) {
        GiftBean giftBean = gifts.get(position);
        Glide.with(context)
                .load(giftBean.getStaticUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.sc_placeholder_gift)
                        .error(R.drawable.sc_placeholder_gift))
                .into(holder.iconView);
        // The name is cleared explicitly when empty, so a recycled cell does not keep the previous
        // gift's name.
        if (!TextUtils.isEmpty(giftBean.mGoodsName)) {
            holder.nameView.setText(giftBean.mGoodsName);
        } else {
            holder.nameView.setText("");
        }

        // U+FFFC is a placeholder character that the image span over range 0..1 draws on, giving
        // coin icon, a space, then the price.
        SpannableString span = new SpannableString(String.format("\uFFFC %s", giftBean.mPrice));
        Drawable d = ContextCompat.getDrawable(context, R.drawable.sc_icon_gold_coin_small);
        CenteredImageSpan imageSpan = new CenteredImageSpan(d);
        span.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.priceView.setText(span);

        if (selectedPosition == position) {
            holder.maskView.setVisibility(View.VISIBLE);
            holder.pulseAnimator.start();
        } else {
            holder.maskView.setVisibility(View.GONE);
            holder.pulseAnimator.cancel();
            holder.iconView.setScaleX(1.0f);
            holder.iconView.setScaleY(1.0f);
        }

        holder.badgeView.setImageResource(getBadgeRes(giftBean.mBadgeType));
    }

    @Override
    public GiftPanelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.sc_item_gift_pannel, parent, false);
        final GiftPanelViewHolder holder = new GiftPanelViewHolder(itemView);
        ViewGroup.LayoutParams containerLayoutParams = holder.containerView.getLayoutParams();
        // Width and height both take itemSize, which makes the container square.
        containerLayoutParams.width = containerLayoutParams.height = itemSize;
        holder.containerView.setLayoutParams(containerLayoutParams);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the selection changes. getAdapterPosition returns
                // RecyclerView.NO_POSITION (-1) while the item's position is pending, and passing
                // that to setSelectedPosition clears the selection.
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
                setSelectedPosition(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class GiftPanelViewHolder extends RecyclerView.ViewHolder {
        private View containerView;
        private View maskView;
        private ImageView iconView;
        private ImageView badgeView;
        private TextView nameView;
        private TextView priceView;
        private ObjectAnimator pulseAnimator;

        GiftPanelViewHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.fl_item_gift_container);
            maskView = itemView.findViewById(R.id.view_item_selected_mask);
            iconView = itemView.findViewById(R.id.iv_item_gift_icon);
            badgeView = itemView.findViewById(R.id.iv_item_gift_badge);
            nameView = itemView.findViewById(R.id.tv_item_gift_name);
            priceView = itemView.findViewById(R.id.tv_item_gift_price);

            // Each cycle shrinks the icon to 88% and back over 800 ms, then repeats until
            // cancelled in onBindViewHolder.
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.88f, 1f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.88f, 1f);
            pulseAnimator = ObjectAnimator
                    .ofPropertyValuesHolder(iconView, scaleXHolder, scaleYHolder)
                    .setDuration(800);
            pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
    }
}
