/*
 * Shows short toasts from text or a string resource by handing them to ToastUtils; showToast is
 * the same as show with text.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from text or a string resource.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        ToastUtils.showToast(context, Toast.LENGTH_SHORT, text);
    }

    public static void show(Context context, int resId) {
        ToastUtils.showShortToastResource(context, resId);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
