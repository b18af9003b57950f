package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;

/** The horizontal list of beauty or makeup modes. */
public class BeautyListView extends FilterListView {
    public BeautyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
