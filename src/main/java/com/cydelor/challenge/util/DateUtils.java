package com.cydelor.challenge.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Today's date as a day key ("yyyy-MM-dd"), used to reset counters once a day. */
public final class DateUtils {
    private DateUtils() {
    }

    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getCurrentDate() {
        return getTodayDate();
    }
}
