/*
 * Drives the first half of a card flip and chains the second half. When the first rotation starts,
 * it strips the card background and shows the pay mask in place of the user view. When it ends, it
 * swaps back to the user view, hides the mask and starts a 90-to-0 degree Rotate3DAnimation on the
 * same root. FlipEndListener receives that second rotation and reuses the adapter, holder and
 * ViewHolder kept here.
 */
package com.cydelor.challenge.subscription;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.util.ViewAnimations.SimpleAnimationListener;
import com.cydelor.challenge.widget.Rotate3DAnimation;

class FlipAnimationListener extends SimpleAnimationListener {
    final LikeUserAdapter adapter;
    final LikeUserAdapter.LikeItemViewHolder holder;
    /**
     * Pivot coordinates, half the card size, reused so the second rotation turns about the same
     * centre as the first.
     */
    final float halfWidth;
    final float halfHeight;
    final RecyclerView.ViewHolder viewHolder;

    FlipAnimationListener(LikeUserAdapter adapter, LikeUserAdapter.LikeItemViewHolder holder,
                          float halfWidth, float halfHeight, RecyclerView.ViewHolder viewHolder) {
        super();
        this.adapter = adapter;
        this.holder = holder;
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        holder.likeItemView.setVisibility(View.VISIBLE);
        holder.payMask.setVisibility(View.GONE);
        Rotate3DAnimation rotatej = new Rotate3DAnimation(adapter.context, 90, 0, halfWidth, halfHeight, -2, true);
        rotatej.setDuration(300);
        rotatej.setInterpolator(new LinearInterpolator());
        rotatej.setAnimationListener(new FlipEndListener(this));
        holder.itemRoot.startAnimation(rotatej);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
        holder.itemRoot.setBackgroundDrawable(null);
        holder.likeItemView.setVisibility(View.GONE);
        holder.payMask.setVisibility(View.VISIBLE);
    }
}
