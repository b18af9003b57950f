package com.cydelor.challenge.widget.picker.adapter;

import android.util.SparseArray;

import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.widget.wheel.adapter.WheelAdapter;

/**
 * Wheel of labels taken from FormatUtils.getShortMonthNames().
 */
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
        // Inclusive range: 1..12 gives 12 items.
        return endValue - startValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Labels are looked up by index, not by startValue + index.
            return labels.get(index);
        }
        // An out-of-range index falls back to the label under key 0.
        return labels.get(0);
    }
}
