/*
 * All three download methods end in start, which queues one task on a shared pool; the task runs
 * fetch, which blocks on an OkHttp call and copies the body to the file, then posts the outcome to
 * the main thread. Progress from fetch is posted there for each chunk as well.
 */
package com.cydelor.common.network.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a file on a background thread. The listeners are called on the main thread,
 * as on a phone: onSuccess with the file path, or onFailure with the path, an error code (the HTTP
 * status, or -1 for an I/O error) and a message. A failed download leaves no partial file.
 */
public class DownloadManager {

    public static final int ERROR_IO = -1;

    /**
     * At most three downloads run at once; further ones wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Read by each fetch when it builds its client, so a change affects every download whose fetch
     * begins afterwards, queued ones included.
     */
    private static volatile int connectTimeoutSeconds = 30;
    private static volatile int readTimeoutSeconds = 30;

    public static void setConnectTimeout(int seconds) {
        connectTimeoutSeconds = seconds;
    }

    public static void setReadTimeout(int seconds) {
        readTimeoutSeconds = seconds;
    }

    public static void download(String url, String filePath, DownloadListener listener) {
        start(url, filePath, listener, null);
    }

    public static void download(String url, String filePath, DownloadListener listener, DownloadProgressListener progress) {
        // The older listener type is adapted to ProgressListener by method reference.
        start(url, filePath, listener, progress == null ? null : progress::onProgress);
    }

    public static void downloadFile(String url, String filePath, DownloadListener listener, ProgressListener progress) {
        start(url, filePath, listener, progress);
    }

    private static void start(String url, String filePath, DownloadListener listener, ProgressListener progress) {
        // Bound to the main looper, so listeners run there whatever thread calls download.
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                int code = fetch(url, new File(filePath), progress == null ? null : (u, done, total) -> main.post(() -> progress.onProgress(u, done, total)));
                // With no listener the file is still downloaded; only the result goes unreported.
                if (listener == null) {
                    return;
                }
                if (code == 200) {
                    main.post(() -> listener.onSuccess(filePath));
                } else {
                    // The message is "HTTP " plus the code, e.g. "HTTP 404"; a 200 reply without a
                    // body reports code -1 the same way.
                    main.post(() -> listener.onFailure(filePath, code, "HTTP " + code));
                }
            } catch (IOException | RuntimeException e) {
                // An error can come in the middle of the copy, so the partly written file is
                // removed.
                new File(filePath).delete();
                if (listener != null) {
                    main.post(() -> listener.onFailure(filePath, ERROR_IO, String.valueOf(e.getMessage())));
                }
            }
        });
    }

    /** Writes the body to target and returns the HTTP status; nothing is kept unless it is 200. */
    static int fetch(String url, File target, ProgressListener progress) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-200 reply returns before the target is opened, so no file is written for it.
            if (response.code() != 200 || body == null) {
                return response.code() == 200 ? ERROR_IO : response.code();
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // OkHttp gives -1 when the length is unknown; that value is passed to progress as it
            // is.
            long total = body.contentLength();
            long done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null) {
                        // Called on the pool thread; start wraps it so the caller's listener runs
                        // on the main thread.
                        progress.onProgress(url, done, total);
                    }
                }
            }
            return 200;
        }
    }
}
