/*
 * Wheel adapter that maps a contiguous month range to short month names from FormatUtils. For a
 * range of 3 to 12 it reports 10 items, and index 0 shows the label under key 2.
 */
package com.cydelor.challenge.widget.picker.adapter;

import android.util.SparseArray;

import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.widget.wheel.adapter.WheelAdapter;

public class LabelRangeAdapter implements WheelAdapter {

    private int startValue;

    private int endValue;

    private SparseArray<String> labels;

    public LabelRangeAdapter(int startValue, int endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
        labels = FormatUtils.getShortMonthNames();
    }

    @Override
    public int getItemsCount() {
        return endValue - startValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Values are months 1..12 and the label keys 0..11, so value startValue + index has
            // the label under key startValue + index - 1.
            return labels.get(startValue + index - 1);
        }
        // Out-of-range indices fall back to the label under key 0.
        return labels.get(0);
    }
}
