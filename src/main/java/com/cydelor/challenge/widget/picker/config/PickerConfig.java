package com.cydelor.challenge.widget.picker.config;

import android.content.Context;
import android.view.ViewGroup;

import com.cydelor.challenge.widget.picker.listener.CustomLayoutHolder;
import com.cydelor.challenge.widget.picker.listener.OnDayFormatListener;
import com.cydelor.challenge.widget.picker.listener.OnTimeSelectListener;
import com.cydelor.challenge.widget.wheelview.view.WheelView;

import java.util.Calendar;

/** What PickerBuilder collects for TimePickerView. */
public class PickerConfig {
    public final int pickerType;
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public boolean[] type = {true, true, true, false, false, false};
    public int itemTextSize;
    public int textColorCenter;
    public int itemSpacing;
    public int textColorOut;
    public ViewGroup container;
    public boolean cyclic;
    public boolean bold;
    public Calendar date;
    public int layoutResId;
    public OnDayFormatListener dayFormatListener;
    public Calendar startDate;
    public Calendar endDate;
    public WheelView.DividerType dividerType;
    public int dividerColor;
    public boolean linked;
    public String yearLabel;
    public String monthLabel;
    public String dayLabel;
    public String hoursLabel;
    public String minutesLabel;
    public String secondsLabel;
    public CustomLayoutHolder customLayout;
    public int bgColor;
    public boolean centerLabel;
    public boolean dialog;

    public PickerConfig(int pickerType) {
        this.pickerType = pickerType;
    }
}
