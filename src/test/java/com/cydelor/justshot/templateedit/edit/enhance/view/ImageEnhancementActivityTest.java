/*
 * Tests the enhancement screen against a MockWebServer that stands in for the super-resolution
 * service. open points the client's base URL at the server and builds the screen from the crop's
 * enhance intent. settle then lets the requests and the filter run for a fixed time, and tap
 * switches between the original (0) and X2 (1). The server's answer to the result query names the
 * uploaded file itself. So the image shown after X2 is the photo from CloudCropActivityTest.photo,
 * which lets the pixel checks use its size and colour. The tests cover X2 on opening, an original
 * chosen before X2 arrives, and a failing server that is reported once.
 */
package com.cydelor.justshot.templateedit.edit.enhance.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.justshot.templateedit.crop.CloudCropActivityTest;
import com.cydelor.justshot.templateedit.process.CloudProcessingActivityTest;
import com.cydelor.network.UrlUtils;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEnhancementActivityTest {
    /**
     * One server per instance, since JUnit builds a new instance for each test. Each test starts
     * it once, through open.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Restores the shared base URL before shutting down, so later tests do not send requests
        // to a stopped server.
        UrlUtils.getInstance().setBaseUrl(UrlUtils.BASE_URL);
        server.shutdown();
    }

    /** Opens the enhancement screen on a cropped photo, with the server at the given dispatcher. */
    private ImageEnhancementActivity open(Dispatcher dispatcher) throws Exception {
        // The dispatcher is set before start, so the first request the screen sends on opening is
        // already answered.
        server.setDispatcher(dispatcher);
        server.start();
        UrlUtils.getInstance().setBaseUrl(server.url("/").toString());
        Intent intent = CloudCropActivityTest.enhanceIntent();
        ImageEnhancementActivity enhance =
                Robolectric.buildActivity(ImageEnhancementActivity.class, intent).setup().get();
        assertFalse(enhance.isFinishing());
        assertNotNull(((ImageView) enhance.findViewById(R.id.iv_source)).getDrawable());
        return enhance;
    }

    /** Lets the requests and the filter run. */
    private static void settle() throws Exception {
        // Runs a fixed 100 rounds rather than polling a condition: about 2 s of real time and 10 s
        // of looper time.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps a status of the switch: 0 original, 1 X2. */
    private static void tap(ImageEnhancementActivity enhance, int status) throws Exception {
        // The status index is the child index in the first row of the bottom layout: 0 is the
        // original and 1 is X2.
        ViewGroup row = (ViewGroup) ((ViewGroup) enhance.findViewById(R.id.rl_bottom_layout)).getChildAt(0);
        row.getChildAt(status).performClick();
        settle();
    }

    @Test
    public void openingSendsX2AndShowsTheEnhancedPictureWhichIsSaved() throws Exception {
        String[] uploaded = new String[1];
        ImageEnhancementActivity enhance = open(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Creating the task records the first requestUrls imgUrl and answers with job "j1"
                // and a wait of 0. Every other path answers with that same URL as the result, so
                // exactly two requests are expected.
                if (request.getPath().endsWith("createSuperResolutionTask")) {
                    uploaded[0] = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject()
                            .getAsJsonArray("requestUrls").get(0).getAsJsonObject().get("imgUrl").getAsString();
                    return new MockResponse().setBody("{\"code\":200,\"result\":{\"jobId\":\"j1\",\"waitTime\":0}}");
                }
                return new MockResponse().setBody("{\"code\":200,\"result\":{\"jobId\":\"j1\",\"responseUrls\":[\""
                        + uploaded[0] + "\"]}}");
            }
        });
        settle();
        assertEquals(2, server.getRequestCount());
        // The upload is a local file URL, so the "enhanced" result points back at the photo on
        // disk.
        assertTrue(uploaded[0].startsWith("file:"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) enhance.findViewById(R.id.iv_enhance)).getDrawable()).getBitmap();
        // Width 400 and red near 200 are the values photo() draws. A tolerance of 10 allows for
        // JPEG loss, and an empty frame would fail.
        assertEquals(400, shown.getWidth());
        assertTrue(Math.abs(Color.red(shown.getPixel(200, 150)) - 200) < 10); // the photo, not an empty frame
        // Back to the original and to X2 again: the result made is shown, nothing is sent.
        tap(enhance, 0);
        tap(enhance, 1);
        // Still two requests after switching back to X2, so the result already made is reused.
        assertEquals(2, server.getRequestCount());
        CloudProcessingActivityTest.saveAndShare(enhance);
    }

    @Test
    public void anX2ResultArrivingAfterTheOriginalWasChosenLeavesTheOriginal() throws Exception {
        String[] uploaded = new String[1];
        ImageEnhancementActivity enhance = open(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("createSuperResolutionTask")) {
                    uploaded[0] = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject()
                            .getAsJsonArray("requestUrls").get(0).getAsJsonObject().get("imgUrl").getAsString();
                    return new MockResponse().setBody("{\"code\":200,\"result\":{\"jobId\":\"j1\",\"waitTime\":0}}");
                }
                return new MockResponse().setBody("{\"code\":200,\"result\":{\"jobId\":\"j1\",\"responseUrls\":[\""
                        + uploaded[0] + "\"]}}");
            }
        });
        // The original is chosen while X2 is still being made.
        tap(enhance, 0);
        settle();
        assertEquals(2, server.getRequestCount());
        // Status 0 and a hidden clip layout show that the late X2 result did not replace the
        // chosen original.
        assertEquals(0, ((ImageEnhancementButton) enhance.findViewById(R.id.rl_bottom_layout)).getCurrentStatus());
        assertEquals(View.GONE, enhance.findViewById(R.id.rl_clip_layout).getVisibility());
    }

    @Test
    public void aFailedEnhancementIsToldOnceAndShowsTheOriginal() throws Exception {
        ImageEnhancementActivity enhance = open(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request fails with 500, so the screen never gets a job id.
                return new MockResponse().setResponseCode(500);
            }
        });
        settle();
        // Only the create request is sent; no result query follows a failed create.
        assertEquals(1, server.getRequestCount());
        // One toast in all, so the failure is not reported twice.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, ((ImageEnhancementButton) enhance.findViewById(R.id.rl_bottom_layout)).getCurrentStatus());
    }
}
