package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Small helpers of the editors. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** Shows a short toast with the string resource, from any thread. */
    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, resId, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(app, resId, Toast.LENGTH_SHORT).show());
        }
    }
}
