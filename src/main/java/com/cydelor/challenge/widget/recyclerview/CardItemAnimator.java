package com.cydelor.challenge.widget.recyclerview;

import android.animation.TimeInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/** Item animator for card grids: the default animations, with the given interpolator on each. */
public class CardItemAnimator extends DefaultItemAnimator {
    private final TimeInterpolator interpolator;

    public CardItemAnimator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    private void apply(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().setInterpolator(interpolator);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        boolean result = super.animateRemove(holder);
        apply(holder);
        return result;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        apply(holder);
        return result;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        boolean result = super.animateMove(holder, fromX, fromY, toX, toY);
        apply(holder);
        return result;
    }
}
