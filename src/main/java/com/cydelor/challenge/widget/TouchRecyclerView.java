/*
 * RecyclerView that keeps the three standard constructors and overrides performClick only to call
 * the superclass, so clicks behave exactly as in RecyclerView.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

public class TouchRecyclerView extends RecyclerView {
    public TouchRecyclerView(Context context) {
        super(context);
    }

    public TouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
