package com.cydelor.challenge.widget.wheel.adapter;

/** The items a wheel shows. */
public interface WheelAdapter {
    int getItemsCount();

    Object getItem(int index);
}
