package com.cydelor.util;

import java.util.TimeZone;

/** The device time zone as a GMT offset, e.g. "GMT+08:00". */
public class TimeZoneUtils {

    public static String getTimeZone() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        int abs = Math.abs(offsetMinutes);
        return String.format(java.util.Locale.US, "GMT%c%02d:%02d", sign, abs / 60, abs % 60);
    }
}
