package com.cydelor.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats millisecond times with a SimpleDateFormat pattern, in the device time zone.
 */
public class DateUtils {

    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    /** The current time in the given pattern. */
    public static String format(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    public static String formatCurrentDate(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }
}
