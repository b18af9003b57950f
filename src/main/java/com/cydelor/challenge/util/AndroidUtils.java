package com.cydelor.challenge.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

/** Activity and window helpers under the names the screens call them by; most work is ActivityUtils'. */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    public static void hideKeyboard(Context context, View view) {
        ActivityUtils.hideKeyboard(context, view);
    }

    /** Null, finishing or destroyed. */
    public static boolean isActivityDestroyed(Activity activity) {
        return ActivityUtils.isActivityDestroyed(activity);
    }

    public static boolean isActivityDead(Activity activity) {
        return ActivityUtils.isActivityDestroyed(activity);
    }

    public static boolean isActivityInvalid(Activity activity) {
        return ActivityUtils.isActivityDestroyed(activity);
    }

    /** Content under a transparent status bar, navigation bar kept. */
    public static void setTransparentStatusBar(Activity activity) {
        ActivityUtils.setStatusBarTransparent(activity, false);
    }

    /** A white status bar with dark icons. */
    public static void setLightStatusBar(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
