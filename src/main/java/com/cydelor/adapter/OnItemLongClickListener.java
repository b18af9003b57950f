/*
 * Receives a long press on a data row, with the pressed view and the item's list index.
 */
package com.cydelor.adapter;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int pos);
}
