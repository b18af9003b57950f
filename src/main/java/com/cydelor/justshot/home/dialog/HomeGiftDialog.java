/*
 * Shows a full-screen popup over a translucent dark background, inflated from the gift layout. It
 * dismisses itself when the confirm button, the close icon or the parent view is tapped. The popup
 * does not take focus but allows outside touches, takes its size from the screen dimensions in
 * AppConfig, and uses the animation style passed in for showing and hiding.
 */
package com.cydelor.justshot.home.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydelor.AppConfig;
import com.cydelor.util.ViewAnimUtils;

import sweetsnap.lite.snapchat.R;

public class HomeGiftDialog extends PopupWindow {

    private View contentView;

    public HomeGiftDialog(Activity activity, int styleRes) {
        this(activity, null, styleRes);
    }

    public HomeGiftDialog(Activity activity, AttributeSet attrs, int styleRes) {
        this(activity, attrs, 0, styleRes);
    }

    public HomeGiftDialog(@NonNull final Activity activity, AttributeSet attrs, int defStyleAttr, int styleRes) {
        super(activity, attrs, defStyleAttr);

        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_home_gift_view, null);
        setContentView(contentView);
        // Without focus the popup leaves key input to the window below, while touches outside it
        // can still dismiss it.
        setFocusable(false);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D9000000")));
        setWidth(AppConfig.getConfig().screenWidth);
        setHeight(AppConfig.getConfig().screenHeight);
        setAnimationStyle(styleRes);

        TextView confirm = contentView.findViewById(R.id.confirm);
        // The confirm button's animation starts while the popup is being built, before it is
        // shown.
        ViewAnimUtils.startAnimation(confirm);
        confirm.setOnClickListener(this::onConfirmClick);

        contentView.findViewById(R.id.icon_close).setOnClickListener(this::onCloseClick);
        contentView.findViewById(R.id.parent).setOnClickListener(this::onParentClick);
    }

    private void onConfirmClick(View v) {
        dismiss();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Since the parent view fills the popup, a tap anywhere not caught by a child closes it.
     */
    private void onParentClick(View v) {
        dismiss();
    }
}
