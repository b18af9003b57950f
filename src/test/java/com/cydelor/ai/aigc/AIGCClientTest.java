/*
 * Runs the AIGC client against a MockWebServer whose dispatcher answers by path suffix. Upload
 * returns one image URL, request returns whatever requestAnswer holds, result returns a finished
 * job with one output URL, and any other path gets a 404. Each test builds a client on the
 * server's URL and starts a task for one face file. It then pumps the main looper until the
 * Recorder sees onFinish or onError, and checks the callbacks, the recorded requests and the
 * client's task registry.
 */
package com.cydelor.ai.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cydelor.ai.common.AiTaskCallback;
import com.cydelor.ai.common.CacheHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** An AIGC job against a server on this machine: upload, request, poll, result. */
@RunWith(RobolectricTestRunner.class)
public class AIGCClientTest {
    private MockWebServer server;
    /**
     * MockWebServer calls the dispatcher on its own threads while the test reads the list, so it
     * is synchronized; entries keep arrival order, upload first and job request second.
     */
    private final List<RecordedRequest> seen = Collections.synchronizedList(new ArrayList<>());
    /**
     * Tests overwrite this before run() to change only the job request answer; the default gives
     * job j1 a wait time of 0.3.
     */
    private String requestAnswer = "{\"c\":200,\"d\":{\"jobId\":\"j1\",\"waitTime\":0.3},\"m\":\"ok\"}";
    private AIGCClient client;

    /**
     * Keeps only the result URL, whether onFinish ran and the last error code; every other
     * callback does nothing and filterUrls returns null.
     */
    static class Recorder implements AiTaskCallback {
        String result;
        boolean finished;
        /**
         * Boxed so that null means no error yet, which the polling loop in run(File) relies on.
         */
        Integer errorCode;

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onResult(String url) {
            result = url;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }

        @Override public void onTaskCreated(com.cydelor.ai.base.AiTaskBase task) { }
        @Override public void onStart() { }
        @Override public void onEvent(String key, String value) { }
        @Override public void onStatus(String status) { }
        @Override public void onWaitTime(long waitTime) { }
        @Override public List<String> filterUrls(List<String> urls) { return null; }
        @Override public void onUrlsUpdated(List<String> add, List<String> remove) { }
        @Override public void onResultUrls(List<String> add, List<String> update, List<String> remove) { }
        @Override public void onFailed(String reason) { }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // A path-based dispatcher answers however many result polls the client makes, where a
        // fixed queue would run out.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                seen.add(request);
                String path = request.getPath();
                if (path.endsWith("/aigc/upload")) {
                    return new MockResponse().setBody("{\"c\":200,\"d\":[\"https://img.test/up.jpg\"],\"m\":\"ok\"}");
                } else if (path.endsWith("/aigc/request")) {
                    return new MockResponse().setBody(requestAnswer);
                } else if (path.endsWith("/aigc/result")) {
                    return new MockResponse().setBody("{\"c\":200,\"d\":{\"jobStatus\":\"success\",\"waitTime\":0,"
                            + "\"responseUrls\":[\"https://img.test/out.png\"],\"jobReason\":\"\",\"jobId\":\"j1\"},\"m\":\"ok\"}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Writes a 64x64 solid-colour PNG named face.png to the cache directory and runs the job on
     * it.
     */
    private Recorder run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File face = new File(app.getCacheDir(), "face.png");
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(face)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return run(face);
    }

    private Recorder run(File face) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new client per run points at this test's server port.
        client = new AIGCClient.Builder(app, server.url("/").toString()).build();
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("style", "anime");
        AIGCTask task = client.createTask("tpl", inputs, false, null, "user1");
        Recorder recorder = new Recorder();
        task.attachCallback(recorder);
        task.startTask(Collections.singletonList(face.getPath()), inputs, 1280, 1280, 1024L * 1024L);
        // Each round moves the main looper clock 50 ms and sleeps 10 ms of real time so background
        // calls can land; after 200 rounds, 10 s of looper time, the recorder is returned as it
        // stands and the assertions fail.
        for (int i = 0; i < 200 && !recorder.finished && recorder.errorCode == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return recorder;
    }

    @Test
    public void jobUploadsRequestsAndHandsBackTheResult() throws Exception {
        Recorder recorder = run();

        assertTrue(recorder.finished);
        assertEquals("https://img.test/out.png", recorder.result);
        RecordedRequest upload = seen.get(0);
        assertTrue(upload.getPath().endsWith("/aigc/upload"));
        // The sign is rebuilt from the timestamp header the client actually sent, so the check
        // does not depend on the clock.
        String expectedSign = CacheHelper.INSTANCE.sign("northwind" + upload.getHeader("timestamp")
                + RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(expectedSign, upload.getHeader("sign"));
        // The second request is the job request; its body must carry the uploaded URL and the
        // style input.
        String request = seen.get(1).getBody().readUtf8();
        assertTrue(request, request.contains("up.jpg"));
        assertTrue(request, request.contains("anime"));
    }

    @Test
    public void noFaceOnTheServerFailsTheJob() throws Exception {
        // The job request now answers with code 1011 and null data, which the client is expected
        // to report as error code -5 with no result.
        requestAnswer = "{\"c\":1011,\"d\":null,\"m\":\"no face\"}";
        Recorder recorder = run();
        assertEquals(Integer.valueOf(-5), recorder.errorCode);
        assertNull(recorder.result);
    }

    @Test
    public void aFinishedJobIsForgottenSoTheNextOneCanStart() throws Exception {
        Recorder recorder = run();
        assertTrue(recorder.finished);
        // Once the job has finished, the client holds no task for the same template and user.
        assertNull(client.getExistingTask("tpl", "user1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureTheDecoderCannotReadIsSentAsItIs() throws Exception {
        File face = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(face)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        Recorder recorder = run(face);
        assertTrue(recorder.finished);
        assertEquals("https://img.test/out.png", recorder.result);
    }
}
