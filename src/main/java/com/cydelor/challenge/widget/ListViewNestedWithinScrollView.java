/*
 * A ListView that reports its full content height when measured, so it can sit inside a ScrollView
 * and leave all scrolling to the outer view.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewNestedWithinScrollView extends ListView {
    public ListViewNestedWithinScrollView(Context context) {
        super(context);
    }

    public ListViewNestedWithinScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewNestedWithinScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs keep the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
        // largest size that fits. AT_MOST with that size makes ListView measure and size itself to
        // all rows.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
