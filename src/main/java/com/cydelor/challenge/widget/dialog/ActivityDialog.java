/*
 * Base dialog that, when created, turns on immersive system-UI flags if the device has a
 * navigation bar. On each show it stretches its window to full width and content height, inset by
 * the same horizontal padding on both sides. The padding comes from setHorizontalPadding or, if
 * that was never called, a 40dp default. It is read only inside show, so it must be set before
 * showing.
 */
package com.cydelor.challenge.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.common.utils.DisplayUtils;

public class ActivityDialog extends Dialog {

    /**
     * Set by casting the constructor's context, so any context that is not an Activity throws
     * ClassCastException at construction.
     */
    protected Activity activity;

    /**
     * -1 marks the padding as not set; any other value, including 0, is used as given in pixels.
     */
    private int horizontalPadding = -1;

    public ActivityDialog(Context context) {
        this(context, R.style.ScDialogBase);
    }

    public ActivityDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
        applyImmersiveMode();
    }

    private void applyImmersiveMode() {
        // Skipped below API 19 or when the activity has no navigation bar.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        if (!ActivityUtils.hasNavigationBar(this.activity)) {
            return;
        }
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            // The current visibility bits are OR-ed with the shared flags rather than replaced, so
            // flags already set on the decor view survive.
            visibility |= ActivityUtils.getSystemUiFlags();
            decorView.setSystemUiVisibility(visibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * dim param
     */
    public void setDimAmount(float amount) {
        if (getWindow() != null) {
            getWindow().setDimAmount(amount);
        }
    }

    /**
     * 布局 不跟全屏，默认全屏为宽度-80dp
     */
    @Override
    public void show() {
        // Runs after super.show(), so these sizes and this padding override what the theme
        // produced for this showing.
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setPadding(getHorizontalPadding(activity), 0, getHorizontalPadding(activity), 0);
            getWindow().setAttributes(params);
        }
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    private int getHorizontalPadding(Context context) {
        if (horizontalPadding == -1) {
            // Fallback used only while the field still holds -1.
            return DisplayUtils.dp2px(context, 40.0F);
        }
        return horizontalPadding;
    }
}
