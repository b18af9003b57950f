package com.cydelor.intent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links open by their kind: web pages in a browser (www gets https), "activity:" an app screen. */
@RunWith(RobolectricTestRunner.class)
public class UrlLauncherTest {

    @Test
    public void opensByKindOfLink() {
        Application app = RuntimeEnvironment.getApplication();
        UrlLauncher.open(app, "www.example.com/help");
        // Robolectric records started activities in order, and getNextStartedActivity takes the
        // oldest one not yet read, so each check sees its own launch.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/help", web.getDataString());

        UrlLauncher.open(app, "activity:com.cydelor.justshot.home.HomeActivity");
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("com.cydelor.justshot.home.HomeActivity", screen.getComponent().getClassName());
    }
}
