/*
 * Checks that ChatUtils.formatRelativeTime, given a time in seconds from more than three years
 * back, returns the plain yyyy-MM-dd HH:mm date in the default time zone.
 */
package com.cydelor.challenge.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cydelor.common.network.ServerClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** ChatUtils' relative time: an old message is shown with its full date. */
@RunWith(RobolectricTestRunner.class)
public class ChatUtilsTest {

    @Test
    public void messageFromAnEarlierYearShowsItsFullDate() {
        Context context = RuntimeEnvironment.getApplication();
        // The 3L makes the product long: 3 × 366 days is 94,867,200,000 ms, which would overflow
        // an int, and 1,098 days back always falls in an earlier year.
        long millis = ServerClock.currentTimeMillis() - 3L * 366 * 24 * 60 * 60 * 1000;
        millis -= millis % 1000;
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
        assertEquals(expected, ChatUtils.formatRelativeTime(context, millis / 1000));
    }
}
