package com.cydelor.justshot.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import com.cydelor.justshot.camera.ui.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void backAsksAgainBeforeLeaving() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.toast_home_exit_again), ShadowToast.getTextOfLatestToast());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void cameraButtonOpensTheCameraOnItsDefaultTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Taps within the throttle window of an earlier test's tap (the clock restarts per test) are dropped.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);

        home.findViewById(R.id.camera).performClick();

        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("defualt_tab_key", 0));
    }
}
