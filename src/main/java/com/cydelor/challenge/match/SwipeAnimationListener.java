/*
 * Watches the front card's translation at the end of a swipe: a full swipe posts
 * SwipeFinishRunnable to remove the user, while a peek clears animating and springs the card back
 * from endX.
 */
package com.cydelor.challenge.match;

import android.animation.Animator;

class SwipeAnimationListener implements Animator.AnimatorListener {
    final MatchHalfView matchView;
    final boolean finishLater;
    final float endX;

    SwipeAnimationListener(MatchHalfView halfView, boolean needRefresh, float endX) {
        this.matchView = halfView;
        finishLater = needRefresh;
        this.endX = endX;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (finishLater) {
            matchView.post(new SwipeFinishRunnable(this));
        } else {
            // Cleared first because resetSwipe does nothing while animating is set.
            matchView.animating = false;
            matchView.resetSwipe(endX);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
