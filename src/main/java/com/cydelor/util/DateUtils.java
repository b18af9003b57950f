package com.cydelor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the day keys that caches are stamped with. */
public final class DateUtils {
    private DateUtils() {
    }

    /** Today as yyyy-MM-dd in the device's time zone. */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
