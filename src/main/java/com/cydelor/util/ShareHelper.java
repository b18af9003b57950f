package com.cydelor.util;

import android.app.Activity;

import com.cydelor.onevent.OneEventLogger;

public class ShareHelper {

    /** Records which screen a share starts from, before the share screen opens. */
    public static void beforeShare(Activity activity) {
        OneEventLogger.onEventWithParam(activity.getApplicationContext(), "share_enter", "from",
                activity.getClass().getSimpleName());
    }
}
