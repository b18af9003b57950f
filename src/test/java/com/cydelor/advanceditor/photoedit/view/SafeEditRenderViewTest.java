/*
 * Checks that SafeEditRenderView reports a failed read for every readPixels call made while it is
 * not prepared. The test builds the view detached, registers two prepared callbacks, and reads
 * once before attaching it. It then attaches the view and polls until it is prepared, checking
 * that both callbacks ran in the order they were added. After stopRender, reads fail again.
 */
package com.cydelor.advanceditor.photoedit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SafeEditRenderViewTest {
    @Test
    public void readsAreSkippedUntilPreparedAndEveryAddedCallbackHearsThePreparedEvent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SafeEditRenderView view = new SafeEditRenderView(activity);
        List<String> events = new ArrayList<>();
        // Setting a callback a second time does not replace the first; both are kept and called in
        // the order they were added.
        view.setRenderPreparedCallback(() -> events.add("first"));
        view.setRenderPreparedCallback(() -> events.add("second"));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Before the view is attached, the read reports false at once, inside this call, since the
        // assertion follows right away.
        view.readPixels(bitmap, result -> events.add("read " + result));
        assertEquals(List.of("read false"), events);

        activity.setContentView(view);
        // Each loop runs 20 ms of main-looper time and also sleeps 20 ms of real time, which gives
        // work on other threads time to progress. The 5000 ms limit is read from SystemClock,
        // which Robolectric advances through idleFor, so the loop gives up after about 250 rounds.
        long end = SystemClock.uptimeMillis() + 5000;
        while (!view.isPrepared() && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt only ends the wait early, and the isPrepared assertion that follows
                // still decides the outcome.
                break;
            }
        }
        assertTrue(view.isPrepared());
        assertEquals(List.of("read false", "first", "second"), events);

        view.stopRender();
        view.readPixels(bitmap, result -> events.add("read " + result));
        // Index 3 is the fourth event, the one this read adds after the two prepared callbacks.
        assertEquals("read false", events.get(3));
    }
}
