/*
 * Drives UFRenderView through a surface it is handed directly. The surface-created callback must
 * fire, and a requested frame must report the content size set beforehand rather than the surface
 * size. readPixels must then report success within about a second.
 */
package com.lanrovo.renderlite.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UFRenderViewTest {

    @Test
    public void surfaceStartsEngineAndFramesReportContentSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UFRenderView view = new UFRenderView(activity, 0);
        activity.setContentView(view);
        // Latches let the test wait, up to 5 s each, for callbacks that may arrive from another
        // thread.
        CountDownLatch ready = new CountDownLatch(1);
        CountDownLatch sized = new CountDownLatch(1);
        int[] size = new int[2];
        view.setSurfaceCreatedCallback(ready::countDown);
        view.setFrameSizeCallback((w, h) -> {
            size[0] = w;
            size[1] = h;
            sized.countDown();
        });
        view.setContentSize(640, 480);

        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        view.requestRender();
        assertTrue(sized.await(5, TimeUnit.SECONDS));
        // 640x480 is reported although the surface is 1080x1920, so the frame size follows
        // setContentSize.
        assertEquals(640, size[0]);
        assertEquals(480, size[1]);

        AtomicBoolean read = new AtomicBoolean();
        view.readPixels(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), read::set);
        // Polls up to 50 times at 20 ms, about 1 s, idling the main looper each round so a result
        // posted there can run.
        for (int i = 0; i < 50 && !read.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(read.get());
    }
}
