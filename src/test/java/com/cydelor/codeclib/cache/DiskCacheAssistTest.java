/*
 * Writes an 8×6 red bitmap to a DiskCacheAssist rooted in a temporary folder and waits for the
 * asynchronous write callback. It then reads the bitmap back by the same string key and expects
 * null for an unknown key.
 */
package com.cydelor.codeclib.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiskCacheAssistTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writtenBitmapIsReadBackUnderAnyKey() throws Exception {
        DiskCacheAssist cache = new DiskCacheAssist(tmp.getRoot().getAbsolutePath(), 1, 1, 5);
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        CountDownLatch done = new CountDownLatch(1);
        // Keys need not be valid cache keys: they are hashed first.
        cache.writeBitmap("/sdcard/DCIM/a photo.jpg#3", bitmap, () -> {
            done.countDown();
            // The callbacks are Kotlin function types, so the Java lambdas must return
            // kotlin.Unit.
            return kotlin.Unit.INSTANCE;
        }, e -> kotlin.Unit.INSTANCE);
        // A write that never calls back fails here after 5 seconds instead of hanging the test.
        assertTrue(done.await(5, TimeUnit.SECONDS));

        Bitmap read = cache.readBitmap("/sdcard/DCIM/a photo.jpg#3");
        assertNotNull(read);
        assertEquals(8, read.getWidth());
        assertEquals(6, read.getHeight());
        assertNull(cache.readBitmap("other"));
    }
}
