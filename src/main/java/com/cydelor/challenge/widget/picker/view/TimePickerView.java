package com.cydelor.challenge.widget.picker.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cydelor.challenge.widget.picker.config.PickerConfig;
import com.cydelor.challenge.widget.wheelview.view.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Year, month and day wheels (the columns config.type turns on) inside the custom layout, shown
 * in a dialog or in config.container; submit hands the picked date to the select listener.
 */
public class TimePickerView {
    private final PickerConfig config;
    private final View rootView;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private Dialog dialog;
    private boolean cancelable = true;

    public TimePickerView(PickerConfig config) {
        this.config = config;
        LinearLayout wheels = new LinearLayout(config.context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        if (config.bgColor != 0) {
            wheels.setBackgroundColor(config.bgColor);
        }
        Calendar start = config.startDate != null ? config.startDate : yearsFromNow(-100);
        Calendar end = config.endDate != null ? config.endDate : yearsFromNow(0);
        Calendar date = config.date != null ? config.date : end;
        yearWheel = addWheel(wheels, 0, start.get(Calendar.YEAR), end.get(Calendar.YEAR), date.get(Calendar.YEAR));
        monthWheel = addWheel(wheels, 1, 1, 12, date.get(Calendar.MONTH) + 1);
        dayWheel = addWheel(wheels, 2, 1, date.getActualMaximum(Calendar.DAY_OF_MONTH), date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener fitDays = (picker, oldVal, newVal) -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
            dayWheel.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        };
        yearWheel.setOnValueChangedListener(fitDays);
        monthWheel.setOnValueChangedListener(fitDays);

        if (config.layoutResId != 0) {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(config.context).inflate(config.layoutResId, null);
            layout.addView(wheels);
            rootView = layout;
        } else {
            rootView = wheels;
        }
        if (config.dayFormatListener != null) {
            config.dayFormatListener.customLayout(rootView);
        }
        if (config.customLayout != null) {
            config.customLayout.customLayout(rootView);
        }
    }

    private static Calendar yearsFromNow(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        return c;
    }

    private WheelView addWheel(LinearLayout parent, int column, int min, int max, int value) {
        WheelView wheel = new WheelView(config.context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(config.cyclic);
        if (config.type[column]) {
            parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return wheel;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
        return c.getTime();
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dismiss();
        }
        if (isShowing()) {
            return;
        }
        if (config.dialog || config.container == null) {
            dialog = new Dialog(config.context);
            dialog.setCancelable(cancelable);
            dialog.setContentView(rootView);
            dialog.show();
        } else {
            config.container.addView(rootView);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            dialog = null;
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void submit() {
        if (config.timeSelectListener != null) {
            config.timeSelectListener.onTimeSelect(getDate(), rootView);
        }
    }
}
