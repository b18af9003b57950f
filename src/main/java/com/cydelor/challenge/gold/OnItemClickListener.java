/*
 * Callback contract that receives a clicked view together with its integer position.
 */
package com.cydelor.challenge.gold;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
