package com.cydelor.challenge.widget.wheelview.view;

import android.content.Context;
import android.widget.NumberPicker;

/** One scrolling column of the date picker. */
public class WheelView extends NumberPicker {

    public enum DividerType {
        FILL, WRAP, NONE
    }

    public WheelView(Context context) {
        super(context);
    }
}
