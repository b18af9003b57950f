/*
 * Wheel adapter for consecutive integers from startValue to endValue inclusive.
 */
package com.cydelor.challenge.widget.picker.adapter;

import com.cydelor.challenge.widget.wheel.adapter.WheelAdapter;

public class NumberRangeAdapter implements WheelAdapter {

    private int startValue;

    private int endValue;

    public NumberRangeAdapter(int startValue, int endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count: a range of 1 to 31 gives 31 items, with index 0 showing 1 and index 30
        // showing 31.
        return endValue - startValue + 1;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return startValue + index;
        }
        // Out-of-range indices show 0.
        return 0;
    }
}
