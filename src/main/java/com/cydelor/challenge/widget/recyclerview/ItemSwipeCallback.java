package com.cydelor.challenge.widget.recyclerview;

/** View-holder side of a swipe: follows the card while it moves and when it is let go. */
public interface ItemSwipeCallback {
    /** The card went back to rest (or the swipe ended). */
    void onSwipeReset();

    /** dX/dY are the card's offsets in pixels; direction is -1 left, 1 right, 0 none. */
    void onSwipeMoved(float dX, float dY, int direction, boolean active);

    /** The card was swiped out. */
    void onSwipeFinished();
}
