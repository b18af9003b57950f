/*
 * Wheel adapter over a list held by reference, so later changes to that list show up in the count
 * and items.
 */
package com.cydelor.challenge.widget.picker.adapter;

import com.cydelor.challenge.widget.wheel.adapter.WheelAdapter;

import java.util.List;

public class ListWheelAdapter<T> implements WheelAdapter {

    private List<T> items;

    public ListWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }

        // Out-of-range indices yield an empty string.
        return "";
    }
}
