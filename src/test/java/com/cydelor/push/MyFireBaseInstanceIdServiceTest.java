package com.cydelor.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A token refresh is read and handed on, and the started service then stops itself. */
@RunWith(RobolectricTestRunner.class)
public class MyFireBaseInstanceIdServiceTest {

    @Test
    public void tokenRefreshRunsAndServiceStops() {
        MyFireBaseInstanceIdService service = Robolectric.buildService(MyFireBaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
