/*
 * Fluent builder for a time picker. The constructor creates a single config holding the context
 * and selection listener. Each setter writes one or a few fields of it and returns the builder for
 * chaining, and build hands that same config to a new TimePickerView. Setter order does not
 * matter, since nothing reads the config until build.
 */
package com.cydelor.challenge.widget.picker.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.cydelor.challenge.widget.picker.config.PickerConfig;
import com.cydelor.challenge.widget.picker.listener.CustomLayoutHolder;
import com.cydelor.challenge.widget.picker.listener.OnDayFormatListener;
import com.cydelor.challenge.widget.picker.listener.OnTimeSelectListener;
import com.cydelor.challenge.widget.picker.view.TimePickerView;
import com.cydelor.challenge.widget.wheelview.view.WheelView;

import java.util.Calendar;

public class PickerBuilder {

    /**
     * Passed to the view as is, not copied, so setters called after build alter the object the
     * built view received, and two builds share it.
     */
    private PickerConfig config;

    public PickerBuilder(Context context, OnTimeSelectListener timeSelectListener) {
        this.config = new PickerConfig(2);
        this.config.context = context;
        this.config.timeSelectListener = timeSelectListener;
    }

    /**
     * Replaces the array reference; the builder neither checks its length nor copies it.
     */
    public PickerBuilder setType(boolean[] type) {
        config.type = type;
        return this;
    }

    public PickerBuilder setItemTextSize(int itemTextSize) {
        config.itemTextSize = itemTextSize;
        return this;
    }

    public PickerBuilder setTextColorCenter(int textColorCenter) {
        config.textColorCenter = textColorCenter;
        return this;
    }

    public PickerBuilder setItemSpacing(int itemSpacing) {
        config.itemSpacing = itemSpacing;
        return this;
    }

    public PickerBuilder setTextColorOut(int textColorOut) {
        config.textColorOut = textColorOut;
        return this;
    }

    public PickerBuilder setContainer(ViewGroup container) {
        config.container = container;
        return this;
    }

    public PickerBuilder setCyclic(boolean cyclic) {
        config.cyclic = cyclic;
        return this;
    }

    public PickerBuilder setBold(boolean bold) {
        config.bold = bold;
        return this;
    }

    /**
     * Stored by reference, so later changes to the passed Calendar are seen through the config.
     */
    public PickerBuilder setDate(Calendar date) {
        config.date = date;
        return this;
    }

    /**
     * Layout and day-format listener are always set together; passing a null listener clears any
     * earlier one.
     */
    public PickerBuilder setLayout(int layoutRes, OnDayFormatListener dayFormatListener) {
        config.layoutResId = layoutRes;
        config.dayFormatListener = dayFormatListener;
        return this;
    }

    /**
     * Replaces both ends in one call; nothing here checks that start comes before end.
     */
    public PickerBuilder setRange(Calendar startDate, Calendar endDate) {
        config.startDate = startDate;
        config.endDate = endDate;
        return this;
    }

    public PickerBuilder setDividerType(WheelView.DividerType dividerType) {
        config.dividerType = dividerType;
        return this;
    }

    public PickerBuilder setDividerColor(int dividerColor) {
        config.dividerColor = dividerColor;
        return this;
    }

    public PickerBuilder setLinked(boolean linked) {
        config.linked = linked;
        return this;
    }

    /**
     * Sets all six unit labels in one call, overwriting any earlier values, including with null.
     */
    public PickerBuilder setLabels(String yearLabel, String monthLabel, String dayLabel, String hoursLabel, String minutesLabel, String secondsLabel) {
        config.yearLabel = yearLabel;
        config.monthLabel = monthLabel;
        config.dayLabel = dayLabel;
        config.hoursLabel = hoursLabel;
        config.minutesLabel = minutesLabel;
        config.secondsLabel = secondsLabel;
        return this;
    }

    public PickerBuilder setCustomLayout(CustomLayoutHolder customLayout) {
        config.customLayout = customLayout;
        return this;
    }

    public PickerBuilder setBgColor(int bgColor) {
        config.bgColor = bgColor;
        return this;
    }

    public PickerBuilder setCenterLabel(boolean centerLabel) {
        config.centerLabel = centerLabel;
        return this;
    }

    public PickerBuilder setDialog(boolean dialog) {
        config.dialog = dialog;
        return this;
    }

    /**
     * Each call creates a new view from the one shared config.
     */
    public TimePickerView build() {
        return new TimePickerView(config);
    }
}
