/*
 * Runs the bitmap loader against a local mock HTTP server that serves a red PNG only at its plain
 * path and answers 404 to any other path. The first load must ask for the sized webp form of the
 * address, get 404, and then fetch the plain path. After pathCache is cleared, a second load must
 * still give the red picture, and every request it sends must be to the plain path. The load
 * helper waits for the callback and returns the bitmap it delivered.
 */
package com.cydelor.common.utils.glide;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cydelor.challenge.ServerReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** A picture whose sized address the server can't make comes from its plain address, which later loads ask alone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideBitmapLoaderTest {

    @Test
    public void aFailedSizedAddressFallsBackToThePlainOneWhichLaterLoadsAskAlone() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The loader decodes on a bare thread; the native runtime finds its NIO classes here first, on the main thread.
        picture.copyPixelsToBuffer(ByteBuffer.allocate(picture.getByteCount()));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The match is on the whole path, query included, so the sized address with its
                // thumbnail query gets 404.
                return "/zoe.jpg".equals(request.getPath())
                        ? new MockResponse().setBody(new Buffer().write(png.toByteArray()))
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The loader is given only the plain address and builds the sized form itself, as the
        // first recorded request shows.
        String url = server.url("/zoe.jpg").toString();
        try {
            assertEquals(Color.RED, load(url).getPixel(0, 0));
            // takeRequest blocks until a request arrives, so these two lines read the first load's
            // requests in the order they were sent.
            assertEquals("/zoe.jpg?thumbnail=640x640&format=webp", server.takeRequest().getPath());
            assertEquals("/zoe.jpg", server.takeRequest().getPath());

            GlideBitmapLoader.pathCache.clear(); // as after a restart
            assertEquals(Color.RED, load(url).getPixel(0, 0));
            RecordedRequest again;
            // Drains every further request and stops after 200 ms with none. Any request to the
            // sized address fails the assertion.
            while ((again = server.takeRequest(200, TimeUnit.MILLISECONDS)) != null) {
                assertEquals("/zoe.jpg", again.getPath());
            }
        } finally {
            // The server is shut down in finally, so a failed assertion does not leave it running.
            server.shutdown();
        }
    }

    private static Bitmap load(String url) throws InterruptedException {
        // The one-element array lets the anonymous callback hand the bitmap back to this method.
        Bitmap[] got = new Bitmap[1];
        GlideBitmapLoader.create(RuntimeEnvironment.getApplication()).setUrl(url).setCallback(new GlideBitmapLoader.LoadCallback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                got[0] = bitmap;
            }

            @Override
            public void onLoadFailed() {
            }
        }).load();
        // Waits through ServerReplies.runUntil until onResourceReady has set got[0]. onLoadFailed
        // stores nothing.
        ServerReplies.runUntil(Duration.ofMillis(50), () -> got[0] != null);
        return got[0];
    }
}
