/*
 * Thin wrappers that forward either a text or an int id to ToastCompat with Toast.LENGTH_LONG or
 * Toast.LENGTH_SHORT, so each helper only picks the duration.
 */
package com.cydelor.challenge.util;

import android.content.Context;
import android.widget.Toast;

import com.cydelor.challenge.widget.ToastCompat;

public class ToastUtils {
    public static void showLongToast(Context context, String string) {
        ToastCompat.showToast(context, string, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String string) {
        ToastCompat.showToast(context, string, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, int id) {
        ToastCompat.showToast(context, id, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, int id) {
        ToastCompat.showToast(context, id, Toast.LENGTH_SHORT);
    }
}
