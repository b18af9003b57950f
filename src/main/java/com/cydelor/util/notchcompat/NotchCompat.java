/*
 * Reads the display cutout from the decor view's root window insets and reports whether a notch
 * exists, the first cutout's bounds and a top band as wide as the decor view. getNotchInfo posts
 * the report to the decor view's queue, so the callback runs later on the main thread.
 * addOnNotchChangedListener only forwards to getNotchInfo, so it also reports a single time. Below
 * API 28, or with no insets, every query sees no cutout. setDisplayInNotch separately lets the
 * window lay out into short-edge cutouts.
 */
package com.cydelor.util.notchcompat;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

/**
 * Notch (display cutout) detection through the platform API (Android 9+). The notch rect is the
 * first cutout's bounds; the status rect is the band of the top inset across the screen.
 */
public class NotchCompat {

    public interface OnNotchCallback {
        void onNotchResult(boolean hasNotch, Rect notchRect, Rect statusRect);
    }

    private static final NotchCompat INSTANCE = new NotchCompat();

    public static NotchCompat getInstance() {
        return INSTANCE;
    }

    public boolean isNotchScreen(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        // A cutout that reports no bounding rects counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    public void setDisplayInNotch(Activity activity) {
        // layoutInDisplayCutoutMode only exists from API 28, so older versions leave the window
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }

    /** Reports once the window is attached (insets are only known then). */
    public void getNotchInfo(Activity activity, OnNotchCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The lambda holds the activity and callback until the posted message runs.
        decor.post(() -> report(activity, callback));
    }

    public void addOnNotchChangedListener(Activity activity, OnNotchCallback callback) {
        getNotchInfo(activity, callback);
    }

    private void report(Activity activity, OnNotchCallback callback) {
        DisplayCutout cutout = cutout(activity);
        if (cutout == null) {
            callback.onNotchResult(false, null, null);
            return;
        }
        List<Rect> rects = cutout.getBoundingRects();
        // A copy, so the callback can change the rect without touching the cutout's list. With no
        // rects, hasNotch is false but the status band is still sent.
        Rect notch = rects.isEmpty() ? null : new Rect(rects.get(0));
        // Reads 0 if the decor view has not been laid out yet, which gives an empty status rect.
        int width = activity.getWindow().getDecorView().getWidth();
        // For example, a width of 1080 and a safe top inset of 120 give the rect (0, 0, 1080,
        // 120).
        Rect status = new Rect(0, 0, width, cutout.getSafeInsetTop());
        callback.onNotchResult(notch != null, notch, status);
    }

    private DisplayCutout cutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
