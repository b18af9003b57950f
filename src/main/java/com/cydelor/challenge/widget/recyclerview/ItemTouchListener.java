package com.cydelor.challenge.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/** Told when a touch on an item should start a swipe of that item. */
public interface ItemTouchListener {
    void onItemTouched(RecyclerView.ViewHolder holder);
}
