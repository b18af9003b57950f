/*
 * Shows short toasts from text or a string resource on the given context; showToast makes the same
 * call as the one-resource show.
 */
package com.cydelor.util;

import android.content.Context;
import android.widget.Toast;

/** Toasts from text or a string resource. */
public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** duration is Toast.LENGTH_SHORT or LENGTH_LONG. */
    public static void show(Context context, int duration, int resId) {
        // Any duration other than LENGTH_LONG, such as 5000, becomes LENGTH_SHORT.
        Toast.makeText(context, resId, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }
}
