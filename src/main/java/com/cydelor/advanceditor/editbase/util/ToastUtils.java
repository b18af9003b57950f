/*
 * Passes short toasts on to ToastUtil; only showLong builds its own toast, with the long duration.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, int resId) {
        ToastUtil.show(context, resId);
    }

    public static void show(Context context, CharSequence text) {
        ToastUtil.show(context, text);
    }

    public static void showShort(Context context, int resId) {
        ToastUtil.show(context, resId);
    }

    public static void showShort(Context context, CharSequence text) {
        ToastUtil.show(context, text);
    }

    public static void showLong(Context context, CharSequence text) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }
}
