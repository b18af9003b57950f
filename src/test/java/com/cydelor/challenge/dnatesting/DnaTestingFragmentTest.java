/*
 * Robolectric test that the intro fragment's start button calls the listener given by
 * setSnapListener exactly once.
 */
package com.cydelor.challenge.dnatesting;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import sweetsnap.lite.snapchat.R;

/** The DNA test's intro page hands off to the next page when continue is tapped. */
@RunWith(RobolectricTestRunner.class)
public class DnaTestingFragmentTest {

    @Test
    public void continueReportsDone() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DnaTestingFragment fragment = new DnaTestingFragment();
        AtomicInteger done = new AtomicInteger();
        // Each call bumps the counter, so both a missed call and a double call show up as a wrong
        // count.
        fragment.setSnapListener(done::incrementAndGet);
        // commitNow attaches the fragment at once, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.requireView().findViewById(R.id.tv_start_pk).performClick();

        assertEquals(1, done.get());
    }
}
