/*
 * Receives a click on a data row, with the clicked view and the item's list index.
 */
package com.cydelor.adapter;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(final View itemView, final int pos);
}
