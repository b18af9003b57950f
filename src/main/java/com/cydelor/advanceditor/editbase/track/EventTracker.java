package com.cydelor.advanceditor.editbase.track;

import android.content.Context;

import com.cydelor.onevent.OneEventLogger;

public final class EventTracker {
    private EventTracker() {
    }

    public static void trackItemClick(Context context, String event, String item) {
        OneEventLogger.onEvent(context, event, "item", item);
    }

    public static void trackSubItemClick(Context context, String event, String subItem) {
        OneEventLogger.onEvent(context, event, "subitem", subItem);
    }

    public static void trackTypeChoice(Context context, String event, String type) {
        OneEventLogger.onEvent(context, event, "type", type);
    }
}
