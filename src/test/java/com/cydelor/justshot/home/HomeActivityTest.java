package com.cydelor.justshot.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
