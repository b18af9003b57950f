package com.cydelor.advanceditor.editbase.onevent;

import android.content.Context;

import com.cydelor.onevent.OneEventLogger;

public final class OnEventHelper {
    private OnEventHelper() {
    }

    public static void onEvent(Context context, String event, String key, String value) {
        OneEventLogger.onEvent(context, event, key, value);
    }
}
