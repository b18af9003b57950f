/*
 * Robolectric checks of Router. Building the route "challenge/gold" with two extras, a data URI
 * and request code 7 must start TaskCenterActivity carrying all of them. A path with no route must
 * return false and start nothing.
 */
package com.melnetor.selfie.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.cydelor.challenge.gold.TaskCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    @Test
    public void aDeclaredActivityOpensUnderItsPathWithExtrasAndData() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        boolean started = Router.getInstance().build("challenge/gold")
                .putExtra("from", "profile").putExtra("tabIndex", 2)
                .setData(Uri.parse("file:///x.jpg")).exec(host, 7);

        assertTrue(started);
        // exec with a request code is expected to start for a result, so the intent is read from
        // the shadow's for-result queue rather than the plain started-activity queue.
        Intent sent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(TaskCenterActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("profile", sent.getStringExtra("from"));
        // The default 0 differs from the 2 that was sent, so a lost or retyped extra fails here.
        assertEquals(2, sent.getIntExtra("tabIndex", 0));
        assertEquals("file:///x.jpg", sent.getDataString());
    }

    @Test
    public void anUnknownPathStartsNothing() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertFalse(Router.getInstance().build("no/such/route").exec(host));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
