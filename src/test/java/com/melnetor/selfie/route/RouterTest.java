package com.melnetor.selfie.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    @Activity(path = "test/routed")
    public static class Routed extends android.app.Activity {
    }

    @Test
    public void aDeclaredActivityOpensUnderItsPathWithExtrasAndData() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(host, Routed.class));

        boolean started = Router.getInstance().build("test/routed")
                .putExtra("from", "profile").putExtra("tabIndex", 2)
                .setData(Uri.parse("file:///x.jpg")).exec(host, 7);

        assertTrue(started);
        Intent sent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Routed.class.getName(), sent.getComponent().getClassName());
        assertEquals("profile", sent.getStringExtra("from"));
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
