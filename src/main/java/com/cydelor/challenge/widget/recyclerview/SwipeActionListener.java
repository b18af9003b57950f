package com.cydelor.challenge.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/** Told when an item was swiped out: swipeDir is -1 for left and 1 for right. */
public interface SwipeActionListener {
    void onSwiped(RecyclerView.ViewHolder holder, int position, int swipeDir);
}
