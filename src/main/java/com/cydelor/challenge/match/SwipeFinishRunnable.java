/*
 * Runs after a full swipe. It removes the front user, lays out the cards again, clears animating,
 * reports onSwipedLeft for a negative endX or onSwipedRight otherwise, and resets the front card.
 */
package com.cydelor.challenge.match;

import com.cydelor.challenge.user.UserMatchModel;

class SwipeFinishRunnable implements Runnable {
    final SwipeAnimationListener listener;

    SwipeFinishRunnable(SwipeAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Null when the list is already empty.
        UserMatchModel swipedUser = listener.matchView.users.size() > 0 ? listener.matchView.users.remove(0) : null;

        listener.matchView.layoutAllItems();

        listener.matchView.animating = false;
        if (listener.matchView.itemTouchListener != null) {
            if (listener.endX < 0) {
                listener.matchView.itemTouchListener.onSwipedLeft(swipedUser);

            } else {
                listener.matchView.itemTouchListener.onSwipedRight(swipedUser);
            }
        }
        listener.matchView.itemViews[0].resetCardState();
    }
}
