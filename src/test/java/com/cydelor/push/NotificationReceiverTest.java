/*
 * Sends the click and cancel broadcasts that NotificationReceiver listens for and checks what it
 * starts. A click should open the activity held in the realIntent extra with new-task and
 * clear-top flags; a cancel should start nothing. Each test registers a fresh receiver through tap
 * and idles the main looper so the broadcast is delivered before the check.
 */
package com.cydelor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydelor.justshot.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    /** Registered as PushManager registers it, for the app's click and cancel actions. */
    private Intent tap(String action) {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        filter.addAction(app.getPackageName() + ".push.click.action");
        filter.addAction(app.getPackageName() + ".push.cancel.action");
        // Not exported, so only broadcasts from this app reach it; the intent below names this
        // package to match.
        app.registerReceiver(new NotificationReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        Intent tap = new Intent(app.getPackageName() + action).setPackage(app.getPackageName());
        // realIntent carries the screen a click is meant to open, here HomeActivity.
        tap.putExtra("messageId", "m1");
        tap.putExtra("realIntent", new Intent(app, HomeActivity.class));
        return tap;
    }

    @Test
    public void aTappedNotificationOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(tap(".push.click.action"));
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        // NEW_TASK is required when an activity is started from a non-activity context such as a
        // receiver.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aCancelledNotificationOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(tap(".push.cancel.action"));
        ShadowLooper.idleMainLooper();

        // Null means no activity was started at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
