/*
 * Callback receiving the tapped row's view and its position.
 */
package com.cydelor.challenge.gold;

import android.view.View;

public interface GoldItemClickListener {
    void onItemClick(View view, int pos);
}
