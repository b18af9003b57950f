/*
 * Tracks upload and download progress per key and forwards it to registered ProgressListeners.
 * Downloads are measured by a network interceptor on the shared client that wraps each response
 * body in ProgressResponseBody, keyed by request URL; uploads go through createUploadBody, keyed
 * by file path. Both feed a ProgressCallback that turns byte counts into a percent, looks up the
 * listener for the key and drops it once the percent reaches 100, so a later transfer on the same
 * key needs a fresh registration.
 */
package com.cydelor.challenge.transfer;

import android.text.TextUtils;

import com.cydelor.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ProgressManager {
    private static final ProgressCallback downloadCallback = new ProgressCallback() {
        @Override
        public void onProgress(String url, long progress, long total) {
            ProgressListener progressListener = ProgressManager.getDownloadListener(url);
            LogUtils.logDebug("ProgressManager", "download onProgress: current = " + progress + ", total = " + total + ", url = " + url);
            if (progressListener != null) {
                // Float math avoids integer division: 512 of 2048 bytes gives 0.25 * 100 = 25.
                // With an unknown total of -1 the percent is negative and the clamp below reports
                // 1.
                int percent = (int) ((progress * 1.0f) / ((float) total) * 100.0f);
                boolean isFinished = percent >= 100;
                progressListener.onProgress(isFinished, Math.max(1, percent), progress, total);
                if (isFinished) {
                    ProgressManager.removeDownloadListener(url);
                }
            }
        }
    };
    private static OkHttpClient client;
    /**
     * Synchronized maps, because registration happens on callers' threads while downloads read
     * them on the main thread and uploads on the thread writing the body.
     */
    private static Map<String, ProgressListener> downloadListeners = Collections.synchronizedMap(new HashMap<>());
    private static Map<String, ProgressListener> uploadListeners = Collections.synchronizedMap(new HashMap<>());
    private static final ProgressCallback uploadCallback = new ProgressCallback() {
        @Override
        public void onProgress(String url, long progress, long total) {
            ProgressListener progressListener = getUploadListener(url);
            LogUtils.logDebug("ProgressManager", "upload onProgress: current = " + progress + ", total = " + total + ", url = " + url);
            if (progressListener != null) {
                // Same conversion as the download callback; this one runs on the thread writing
                // the request body, not the main thread.
                int percent = (int) ((progress * 1.0f) / ((float) total) * 100.0f);
                boolean isFinished = percent >= 100;
                progressListener.onProgress(isFinished, Math.max(1, percent), progress, total);
                if (isFinished) {
                    ProgressManager.removeUploadListener(url);
                }
            }
        }
    };

    static interface ProgressCallback {
        void onProgress(String url, long current, long total);
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            // Created on first call and reused; the interceptor replaces each response body with a
            // counting wrapper keyed by the request's URL string, which must match the key given
            // to registerDownloadListener.
            client = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    return response.newBuilder().body(new ProgressResponseBody(request.url().toString(), response.body(), ProgressManager.downloadCallback)).build();
                }
            }).build();
        }
        return client;
    }

    public static RequestBody createUploadBody(String filePath) {
        // The file path doubles as the progress key, so registerUploadListener must use the same
        // path string.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath));
        return new ProgressRequestBody(filePath, body, uploadCallback);
    }

    public static ProgressListener getUploadListener(String url) {
        ProgressListener progressListener = null;
        // An empty key or empty map yields null, which the callbacks treat as no one listening.
        if (!TextUtils.isEmpty(url) && uploadListeners != null && uploadListeners.size() != 0) {
            progressListener = uploadListeners.get(url);
        }
        return progressListener;
    }

    public static void removeDownloadListener(String url) {
        if (!TextUtils.isEmpty(url)) {
            downloadListeners.remove(url);
        }
    }

    public static void removeUploadListener(String url) {
        if (!TextUtils.isEmpty(url)) {
            uploadListeners.remove(url);
        }
    }

    public static void registerDownloadListener(String url, ProgressListener listener) {
        if (!TextUtils.isEmpty(url) && listener != null) {
            downloadListeners.put(url, listener);
            // Registration reports an initial 1% with zero byte counts so the listener can show
            // progress before any bytes move.
            listener.onProgress(false, 1, 0, 0);
        }
    }

    public static void registerUploadListener(String url, ProgressListener listener) {
        if (!TextUtils.isEmpty(url) && listener != null) {
            uploadListeners.put(url, listener);
            listener.onProgress(false, 1, 0, 0);
        }
    }

    public static ProgressListener getDownloadListener(String url) {
        ProgressListener progressListener = null;
        if (!TextUtils.isEmpty(url) && downloadListeners != null && downloadListeners.size() != 0) {
            progressListener = downloadListeners.get(url);
        }
        return progressListener;
    }
}
