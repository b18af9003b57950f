/*
 * Tests ProgressManager's upload body and its shared client for downloads. Each reports to a
 * listener registered under the same key, the file path or the URL. Recorder keeps every percent
 * and counts finished calls. The upload is written straight into an in-memory sink, so its reports
 * arrive before writeTo returns. The download's finished report reaches the listener only after
 * the main looper is idled.
 */
package com.cydelor.challenge.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydelor.challenge.transfer.ProgressListener;
import com.cydelor.challenge.transfer.ProgressManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;

/**
 * Upload and download progress: a registered listener hears the start, the percentages as bytes
 * move, and "finished" once at 100%, after which it is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferProgressTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keeps each reported percent in call order and counts the calls flagged finished; current and
     * total are not kept.
     */
    private static class Recorder implements ProgressListener {
        final List<Integer> percents = new ArrayList<>();
        int finishedCount;

        @Override
        public void onProgress(boolean finished, int percent, long current, long total) {
            percents.add(percent);
            if (finished) {
                finishedCount++;
            }
        }
    }

    @Test
    public void uploadReportsUpToHundredThenDropsListener() throws Exception {
        File file = tmp.newFile("photo.jpg");
        // The file holds 20000 zero bytes, and the written body must be exactly that size.
        Files.write(file.toPath(), new byte[20000]);
        Recorder recorder = new Recorder();
        // The key is the file path string, the same one that createUploadBody and
        // getUploadListener use.
        ProgressManager.registerUploadListener(file.getPath(), recorder);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedSink sink = Okio.buffer(Okio.sink(out));
        ProgressManager.createUploadBody(file.getPath()).writeTo(sink);
        sink.flush();

        assertEquals(20000, out.size());
        // The first recorded percent must be 1, not 0, and the last must be 100, with finished
        // reported once.
        assertEquals(Integer.valueOf(1), recorder.percents.get(0));
        assertEquals(Integer.valueOf(100), recorder.percents.get(recorder.percents.size() - 1));
        assertEquals(1, recorder.finishedCount);
        // Once finished, the listener is dropped, so looking up the path returns null.
        assertNull(ProgressManager.getUploadListener(file.getPath()));
    }

    @Test
    public void downloadThroughClientReportsOnMainThread() throws Exception {
        MockWebServer server = new MockWebServer();
        // One 8192-byte body is queued, so only the first request receives it.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[8192])));
        server.start();
        try {
            String url = server.url("/img/a.png").toString();
            Recorder recorder = new Recorder();
            ProgressManager.registerDownloadListener(url, recorder);
            // The listener is keyed by the full URL string, which is the same string the request
            // uses.
            Response response = ProgressManager.getClient().newCall(new Request.Builder().url(url).build()).execute();
            assertEquals(8192, response.body().bytes().length);
            // Even after the whole body is read, finished has not reached the listener. It arrives
            // only once the main looper runs below.
            assertFalse(recorder.finishedCount > 0);

            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, recorder.finishedCount);
            assertTrue(recorder.percents.contains(100));
            assertNull(ProgressManager.getDownloadListener(url));
        } finally {
            server.shutdown();
        }
    }
}
