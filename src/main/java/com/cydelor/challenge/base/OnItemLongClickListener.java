package com.cydelor.challenge.base;

/**
 * Long press on a list row: the row's position and where on the screen the finger was, so a menu
 * can open at that point.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(int position, float rawX, float rawY);
}
