package com.cydelor.challenge.widget.recyclerview;

import android.view.View;

/** A click on the item at position of a list. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
