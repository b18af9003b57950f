/*
 * True only for a non-null activity that is neither finishing nor already destroyed.
 */
package com.lanrovo.camerabase.util;

import android.app.Activity;

public final class ActivityUtil {
    private ActivityUtil() {
    }

    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
