/*
 * ViewPager subclass with the two usual constructors whose performClick override only delegates to
 * ViewPager, so it behaves like a plain ViewPager.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class TouchViewPager extends ViewPager {
    public TouchViewPager(@NonNull Context context) {
        super(context);
    }

    public TouchViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
