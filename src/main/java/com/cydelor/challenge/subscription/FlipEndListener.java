/*
 * Finishes a card flip: it restores the rounded white background and starts the adapter's shake
 * hint, turning the adapter position into a list index by subtracting the header row.
 */
package com.cydelor.challenge.subscription;

import android.view.animation.Animation;

import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ViewAnimations.SimpleAnimationListener;

class FlipEndListener extends SimpleAnimationListener {
    final FlipAnimationListener owner;

    FlipEndListener(FlipAnimationListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        owner.holder.itemRoot.setBackgroundResource(R.drawable.background_white_round_corner_4dp);
        owner.adapter.playShakeAnimation(owner.viewHolder.getAdapterPosition() - 1);
    }
}
