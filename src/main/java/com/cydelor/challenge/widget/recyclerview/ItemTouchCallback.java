package com.cydelor.challenge.widget.recyclerview;

/** Adapter side of a drag/swipe list: told when an item is moved or swiped away. */
public interface ItemTouchCallback {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
