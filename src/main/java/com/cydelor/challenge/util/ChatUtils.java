/*
 * Static helpers for chat screens: an in-memory list of seen ids, network-error toasts, relative
 * and active-time labels built from string resources, a yyyyMMdd date stamp, debug logging of
 * message lists, an HH:mm:ss duration formatter and a clipboard copy. The only shared state is the
 * static seen-id list, which lasts for the process; nothing in this class removes entries from it.
 */
package com.cydelor.challenge.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cydelor.challenge.R;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.network.ServerClock;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DateUtils;
import com.cydelor.common.utils.LogConfig;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ChatUtils {

    /**
     * Lookups are linear scans. addSeen stores each id once and can store null, but isSeen answers
     * false for null without searching.
     */
    private static List<String> seenIds = new ArrayList<>();

    public static void addSeen(String id) {
        if (!seenIds.contains(id)) {
            seenIds.add(id);
        }
    }

    public static boolean isSeen(String id) {
        return id != null && seenIds.contains(id);
    }

    /**
     * Does nothing for a null context; otherwise shows the network-error-and-retry string as a
     * short toast.
     */
    public static void showNetworkError(Context context) {
        if (context == null) {
            return;
        }
        String text = ResourceUtils.getString(context, R.string.toast_network_error_and_retry);
        ToastUtils.showShortToast(context, text);
    }

    /**
     * Turns a time in seconds into a label measured against ServerClock. Under 60 seconds it
     * returns "just now" and under 60 minutes the minutes string; within 48 hours it compares
     * calendar days. Example: a time 90 minutes ago gives 5400 s, then 90 min, then 1 hour, and if
     * the day of month matches today the hour string is filled with "1".
     */
    public static String formatRelativeTime(Context context, long timeSeconds) {
        long now = ServerClock.currentTimeMillis();
        // Scaled to milliseconds so it can be subtracted from ServerClock's value.
        long timeMillis = timeSeconds * 1000;
        // Integer division truncates; a timestamp in the future gives a negative interval and
        // lands in the "just now" branch.
        long interval = (now - timeMillis) / 1000;
        if (interval < 60) {
            return ResourceUtils.getString(context, R.string.string_just_now);
        }

        interval = interval / 60;
        if (interval < 60) {
            if ((int) interval == 1) {
                return String.format(ResourceUtils.getString(context, R.string.string_minute_ago), String.valueOf(interval));
            } else {
                return String.format(ResourceUtils.getString(context, R.string.string_minute_ago), String.valueOf(interval));
            }
        }

        Calendar nowCalendar = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        Calendar before = Calendar.getInstance();
        before.setTimeInMillis(timeMillis);
        yesterday.setTimeInMillis(ServerClock.currentTimeMillis() - 24 * 60 * 60 * 1000);
        // interval now holds whole hours. Example: 30 hours back falling on yesterday's day of
        // month gives "yesterday HH:mm".
        interval = interval / 60;
        if (interval < 48) {
            if (before.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH)) {
                if ((int) interval == 1) {
                    return String.format(ResourceUtils.getString(context, R.string.string_hour_ago), String.valueOf(interval));
                } else {
                    return String.format(ResourceUtils.getString(context, R.string.string_hour_ago), String.valueOf(interval));
                }
            } else if (before.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH)) {
                return ResourceUtils.getString(context, R.string.string_yesterday) + " " + DateUtils.format(before.getTimeInMillis(), "HH:mm");
            } else if (before.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                return DateUtils.format(before.getTimeInMillis(), "dd-MM HH:mm");
            } else {
                return DateUtils.format(before.getTimeInMillis(), "yyyy-MM-dd HH:mm");
            }
        } else {
            // From 48 hours on, the label is a date with time, and the year is added only when it
            // differs from the current one.
            if (before.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                return DateUtils.format(before.getTimeInMillis(), "dd-MM HH:mm");
            } else {
                return DateUtils.format(before.getTimeInMillis(), "yyyy-MM-dd HH:mm");
            }
        }
    }


    /**
     * timeDiff is taken as seconds. Under 120 gives one minute, under 3600 gives whole minutes
     * (300 gives 5), under 7200 gives one hour, under 86400 gives whole hours (9000 gives 2), and
     * under 172800 gives one day. From 172800 on, the result is the empty string and the case is
     * only logged.
     */
    public static String formatActiveTime(Context context, long timeDiff) {

        String time = "";
        if (timeDiff < 120) {
            time = String.format(ResourceUtils.getString(context, R.string.string_minute_ago), "1");
        } else if (timeDiff < 3600) {
            time = String.format(ResourceUtils.getString(context, R.string.string_minute_ago), timeDiff / 60 + "");
        } else if (timeDiff < 3600 * 2) {
            time = String.format(ResourceUtils.getString(context, R.string.string_hour_ago), "1");
        } else if (timeDiff < 3600 * 24) {
            time = String.format(ResourceUtils.getString(context, R.string.string_hour_ago), timeDiff / 3600 + "");
        } else if (timeDiff < 3600 * 24 * 2) {
            time = 1 + " " + ResourceUtils.getString(context, R.string.sc_text_day) + " " + ResourceUtils.getString(context, R.string.profile_activetime_ago);
        } else {
            LogUtils.logDebug("LanrovoDebug", "Active time up three day");
        }

        LogUtils.logDebug("LanrovoDebug", time);
        return time;
    }

    /**
     * Returns true when the caller should stop: either the context is null, or no network is
     * available, in which case the retry toast is shown first. Returns false only when a network
     * is available.
     */
    public static boolean checkNetworkAndToast(Context context) {
        if (context == null) {
            return true;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            String text = ResourceUtils.getString(context, R.string.toast_network_error_and_retry);
            ToastUtils.showShortToast(context, text);
            return true;
        }
        return false;
    }

    public static String getTodayDateString() {
        String todayStr = "";
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (c != null) {
            // Locale.US keeps the digits ASCII and non-lenient parsing is set; the output is an
            // eight-digit yyyyMMdd string for the current instant.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.US);
            dateformat.setLenient(false);
            todayStr = dateformat.format(c.getTime());
        }

        return todayStr;
    }

    /**
     * Logs each message's toString under one tag, or "empty" for an empty list. Nothing is logged
     * at all when LogConfig reports logging disabled.
     */
    public static void logMessages(List<ChatMessageModel> messages) {

        if (LogConfig.isLogDisabled()) {
            return;
        }

        if (CollectionUtils.isEmpty(messages)) {
            LogUtils.logDebug("LanrovoMessage", "empty");
            return;
        }

        for (ChatMessageModel message : messages) {
            LogUtils.logDebug("LanrovoMessage", message.toString());
        }
    }

    /**
     * Formats a duration in seconds as HH:mm:ss.
     */
    public static String formatDuration(long duration) {
        // Negative input gives "--:--:--". Each field is zero-padded to two digits, and hours are
        // not capped: 40000 gives 11:06:40 and 360000 gives 100:00:00.
        StringBuffer sb = new StringBuffer();
        if (duration < 0) {
            return "--:--:--";
        }
        if (duration == 0) {
            return "00:00:00";
        }
        long hour = duration / (60 * 60);
        if (hour <= 0) {
            sb.append("00:");
        } else if (hour < 10) {
            sb.append("0");
            sb.append(hour);
            sb.append(":");
        } else {
            sb.append(hour);
            sb.append(":");
        }

        long minute = (duration / 60) % 60;
        if (minute <= 0) {
            sb.append("00:");
        } else if (minute < 10) {
            sb.append("0");
            sb.append(minute);
            sb.append(":");
        } else {
            sb.append(minute);
            sb.append(":");
        }

        long second = duration % 60;
        if (second == 0) {
            sb.append("00");
        } else if (second < 10) {
            sb.append("0");
            sb.append(second);
        } else {
            sb.append(second);
        }
        return sb.toString();
    }


    /**
     * Replaces the primary clip with plain text under the given label; context must be non-null
     * because getSystemService is called on it directly.
     */
    public static void copyToClipboard(String label, String text, Context context) {
        ClipData cd = ClipData.newPlainText(label, text);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(cd);
    }

}
