/*
 * Full-screen counterpart of the base dialog. When the device has a navigation bar, construction
 * applies the shared immersive flags plus the fullscreen and layout-fullscreen flags. On every
 * start it changes the window type to an application panel on API 19 and above. Like the base
 * dialog, it needs an Activity as its context or the constructor's cast throws.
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

public class FullscreenDialog extends Dialog {

    protected Activity activity;

    public FullscreenDialog(Context context) {
        this(context, R.style.ScDialogFullscreen);
    }

    public FullscreenDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
        applyImmersiveMode();
    }

    public void applyImmersiveMode() {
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
            // Adds fullscreen on top of the shared flags, hiding the status bar and letting the
            // layout extend beneath it; the OR keeps existing bits.
            visibility |= ActivityUtils.getSystemUiFlags() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(visibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, after super.onStart(), and only from KitKat, the same API floor the
        // immersive setup uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getWindow() != null) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        }
    }
}
