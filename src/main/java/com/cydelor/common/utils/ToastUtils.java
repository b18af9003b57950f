/*
 * Shows toasts from plain text or string resources; every method ends in showToast, which creates
 * a Toast with the given duration and shows it.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showLongToast(Context context, int strResId) {
        // getString throws Resources.NotFoundException for an unknown id.
        String res = context.getString(strResId);

        showLongToastText(context, res);
    }

    public static void showShortToast(Context context, String text) {
        showToast(context, Toast.LENGTH_SHORT, text);
    }

    public static void showShortToastResource(Context context, int strResId) {
        String text = context.getString(strResId);

        showShortToast(context, text);
    }

    public static void showLongToastText(Context context, String text) {
        showToast(context, Toast.LENGTH_LONG, text);
    }

    public static void showToastResource(Context context, int duration, int strResId) {
        String text = context.getString(strResId);
        ToastUtils.showToast(context, duration, text);
    }

    public static void showToast(Context context, int duration, String text, Object... args) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Shorthand for a short toast.
     */
    public static void show(Context context, String text) {
        showShortToast(context, text);
    }
}
