package com.cydelor.challenge.util;

import android.content.Context;

/** The chat helpers under the names the screens call them by; the work is ChatUtils'. */
public final class ChatHelper {
    private ChatHelper() {
    }

    public static void markShown(String id) {
        ChatUtils.addSeen(id);
    }

    public static void showNetworkError(Context context) {
        ChatUtils.showNetworkError(context);
    }

    /** True when the caller should stop: no context, or offline (a toast was shown). */
    public static boolean showNetworkErrorIfOffline(Context context) {
        return ChatUtils.checkNetworkAndToast(context);
    }

    public static String formatRelativeTime(Context context, long timeSeconds) {
        return ChatUtils.formatRelativeTime(context, timeSeconds);
    }

    public static String formatActiveTime(Context context, long timeDiff) {
        return ChatUtils.formatActiveTime(context, timeDiff);
    }

    public static String formatDuration(long duration) {
        return ChatUtils.formatDuration(duration);
    }

    public static String getTodayGmtDate() {
        return ChatUtils.getTodayDateString();
    }
}
