/*
 * Starts HomeActivity, gives the CleanManager singleton a listener that counts dismissals, and
 * calls show, which must open a CleanDialog. It reads the progress right after show, steps the
 * main looper in 100 ms slices until the dialog closes, then checks the percent text against that
 * progress and expects exactly one dismissal. Finally it removes the listener.
 */
package com.cydelor.plugin.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CleanDialogTest {

    @Test
    public void cleanRunsTheAnimationThenClosesAndReports() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CleanManager manager = CleanManager.getInstance();
        int before = manager.getProgress();
        AtomicInteger dismissed = new AtomicInteger();
        manager.setListener(new CleanManager.CleanListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onDismissed() {
                dismissed.incrementAndGet();
            }
        });

        manager.show(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CleanDialog);
        assertTrue(dialog.isShowing());
        // The clean puts the readout in 25..35, whatever it was before.
        int end = manager.getProgress();
        assertTrue(end >= 25 && end <= 35);

        // Let the composition load and the count-down run (3.3 s), then the Lottie animation end.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            // 100 rounds of 100 ms give up to 10 s of looper time. The short real sleep lets work
            // off the main thread, such as the composition load, move forward between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        TextView percent = dialog.findViewById(R.id.tv_precent);
        // The readout must end on the same value that show set, so the count-down stops there.
        assertEquals(String.valueOf(end), percent.getText().toString());
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed.get());
        // CleanManager comes from getInstance, so the listener is removed to keep it from reaching
        // later tests.
        manager.clearListener();
    }
}
