package com.cydelor.advanceditor.editbase.base;

import android.view.View;

/** Hears a tap on an item of an editor's resource list. */
public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
