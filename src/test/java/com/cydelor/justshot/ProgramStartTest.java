/*
 * Gets the launcher from the package manager's launch intent, starts it, and follows the intent it
 * leaves to HomeActivity. The home screen is then laid out, drawn into a bitmap with native
 * graphics and written out as a PNG. The checks rely on MainApplication having set its own
 * instance and keeping the names of started screens in order.
 */
package com.cydelor.justshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cydelor.justshot.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as Android does: the Application and the launcher named in the manifest, then
 * the screen the launcher opens. Writes a picture of the home screen to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStartTest {

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the Application class named in the manifest, so this confirms that
        // class is MainApplication and that it registered itself.
        assertTrue(app instanceof MainApplication);
        assertEquals(app, MainApplication.getInstance());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher in the manifest", launch);
        // asSubclass throws at once if the class named as launcher is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // The launcher must finish itself during setup, after it has started the next screen.
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        // Index 1 must be HomeActivity, the second screen started after the launcher.
        assertEquals(HomeActivity.class.getName(),
                MainApplication.getInstance().getStackActivities().get(1));

        View root = home.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the window must have a real size
        // before it is drawn.
        assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}
