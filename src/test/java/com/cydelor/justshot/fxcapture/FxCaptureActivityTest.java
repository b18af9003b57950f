/*
 * Checks that leaving the capture screen during the pre-recording countdown abandons it. After
 * resuming, no preview screen has been started, the function bar is visible again and the delay
 * overlay is gone.
 */
package com.cydelor.justshot.fxcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class FxCaptureActivityTest {

    @Test
    public void leavingDuringTheCountdownAbandonsTheRecording() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FxCaptureActivity.class);
        ActivityController<FxCaptureActivity> controller = Robolectric.buildActivity(FxCaptureActivity.class, intent).setup();
        FxCaptureActivity capture = controller.get();

        // Starts the countdown and lets one second of it pass.
        capture.findViewById(R.id.iv_record).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.pause();
        // In the template flow test, four seconds after the record click is enough to reach the
        // preview screen, so a countdown that survived the pause would have started it here.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        controller.resume();

        assertNull(shadowOf(capture).getNextStartedActivity());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.fl_function).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.fl_delay).getVisibility());
    }
}
