/*
 * Exposes setHeight and setWidth on a view's layout params; @Keep protects them from shrinking and
 * renaming so they can be called by name, for example as ObjectAnimator property setters. Each
 * setter reapplies the params so the view lays out again, and the view must already have layout
 * params.
 */
package com.cydelor.challenge.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

/**
 * 包装view宽高属性的设置
 */
public class ViewWrapper {
    private View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    @Keep
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    @Keep
    public void setWidth(int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }
}
