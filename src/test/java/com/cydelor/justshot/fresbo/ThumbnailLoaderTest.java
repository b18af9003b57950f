/*
 * Checks that ThumbnailLoader gives its callback a null bitmap both for a null id and for a path
 * it cannot load. Each holder starts with a 1 x 1 bitmap, so a null afterwards shows that the
 * callback really ran.
 */
package com.cydelor.justshot.fresbo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;


@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {

    @Test
    public void missingIdIsAnsweredWithNoPicture() {
        Bitmap[] got = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
        // This is checked right after the call with no looper idling, so a null id is answered
        // synchronously.
        ThumbnailLoader.getInstance().load(RuntimeEnvironment.getApplication(), null, (b, id) -> got[0] = b);
        assertNull(got[0]);
    }

    @Test
    public void aPictureThatCannotBeLoadedIsAnsweredWithNoPicture() throws Exception {
        // A path in the cache that is never created.
        String id = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png").getAbsolutePath();
        boolean[] answered = {false};
        Bitmap[] got = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
        // The flag tells "answered with null" apart from "not answered yet".
        ThumbnailLoader.ThumbnailCallback callback = (b, key) -> {
            answered[0] = true;
            got[0] = b;
        };
        ThumbnailLoader.getInstance().load(RuntimeEnvironment.getApplication(), id, callback);
        // Polls up to 50 times, 100 ms apart, running main-looper tasks so a posted answer is
        // delivered.
        for (int i = 0; i < 50 && !answered[0]; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(answered[0]);
        assertNull(got[0]);
    }
}
