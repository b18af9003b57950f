/*
 * Shows a horizontal strip of received gift cards, each with a remote image and a greeting, and
 * keeps exactly one card's icon pulsing. The activity calls setSelectedPosition, and a full rebind
 * then starts the looping scale animation on the matching holder. The same rebind cancels the
 * animation on every other holder and resets its scale. Attach and detach hooks restart or stop
 * the pulse as views scroll on and off screen, so recycled views never carry a running animation.
 */
package com.cydelor.challenge.gift;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.server.model.StrangerGift;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;

import java.util.List;

public class GiftCardAdapter extends RecyclerView.Adapter<GiftCardAdapter.GiftCardViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<StrangerGift> gifts;
    /**
     * Index whose icon pulses; it starts at 0, so the first card pulses until setSelectedPosition
     * is called. It is only compared with positions and never range-checked.
     */
    private int selectedPosition = 0;

    GiftCardAdapter(Context context, List<StrangerGift> gifts) {
        this.context = context;
        this.gifts = gifts;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(GiftCardViewHolder holder, int position) {
        StrangerGift strangerGift = gifts.get(position);
        Glide.with(context)
                .load(strangerGift.getStaticUrl())
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.sc_placeholder_gift)
                        .error(R.drawable.sc_placeholder_gift))
                .into(holder.iconView);

        holder.descView.setText(strangerGift.mGreeting);

        // Cancelling alone leaves the icon at whatever scale the animation had reached, so both
        // axes are reset to 1 explicitly. Without the reset, a recycled holder could show an
        // enlarged icon.
        if (selectedPosition == position) {
            holder.pulseAnimator.start();
        } else {
            holder.pulseAnimator.cancel();
            holder.iconView.setScaleX(1.0f);
            holder.iconView.setScaleY(1.0f);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every item, so the previously selected holder stops and the new one starts in
        // the same pass.
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(GiftCardViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Detach cancels the pulse, so a selected view that scrolls back into view needs it
        // started again here.
        if (holder.getAdapterPosition() == selectedPosition) {
            holder.pulseAnimator.start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(GiftCardViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the infinite animator while the view is off screen and restores normal scale, so a
        // holder reused for another gift starts clean.
        holder.pulseAnimator.cancel();
        holder.iconView.setScaleX(1.0f);
        holder.iconView.setScaleY(1.0f);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list instead of calling size on null.
        return CollectionUtils.isEmpty(gifts) ? 0 : gifts.size();
    }

    @Override
    public GiftCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GiftCardViewHolder holder = new GiftCardViewHolder(inflater.inflate(R.layout.sc_item_gift_card, parent,
                false));
        // View.setElevation exists only from API 21, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.itemView.setElevation(DisplayUtils.dpToPx(context, 4));
        }
        return holder;
    }

    class GiftCardViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView descView;
        ObjectAnimator pulseAnimator;

        GiftCardViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_gift_icon);
            descView = itemView.findViewById(R.id.iv_gift_desc);

            // Each cycle scales the icon from 100% up to 112% and back over 800 ms, then restarts
            // at 1 and repeats until cancelled.
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.12f, 1f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.12f, 1f);
            pulseAnimator = ObjectAnimator
                    .ofPropertyValuesHolder(iconView, scaleXHolder, scaleYHolder)
                    .setDuration(800);
            pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
    }
}
