/*
 * Each start call spawns one thread that loads the given ids one after another and posts one
 * callback per id, in the same order. load tries the disk cache, then downloads web ids and caches
 * the raw bytes, else decodes a local file and caches the bitmap.
 */
package com.cydelor.justshot.fresbo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads thumbnails off the main thread: from the disk cache, else from the web (http/https ids,
 * whose bytes are then cached) or from a local file. Each result, null when nothing could be
 * loaded, is reported on the main thread.
 */
class ThumbnailTask {
    interface OnLoadListener {
        void onResult(Bitmap bitmap);
    }

    private final Context context;
    private final DiskBitmapCache diskCache;
    private final OnLoadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ThumbnailTask(Context context, DiskBitmapCache diskCache, OnLoadListener listener) {
        this.context = context;
        this.diskCache = diskCache;
        this.listener = listener;
    }

    void start(final String[] ids) {
        // A new thread per call; two calls run side by side and their results can interleave at
        // the listener.
        new Thread(() -> {
            for (String id : ids) {
                final Bitmap bitmap = load(id);
                // bitmap is final so each posted lambda keeps its own id's result; posts from one
                // thread to one handler arrive in id order.
                mainHandler.post(() -> listener.onResult(bitmap));
            }
        }, "ThumbnailTask").start();
    }

    private Bitmap load(String id) {
        // diskCache may be null, and then every load goes to the web or the file.
        if (diskCache != null) {
            Bitmap cached = diskCache.get(id);
            if (cached != null) {
                return cached;
            }
        }
        if (id.startsWith("http://") || id.startsWith("https://")) {
            byte[] data = download(id);
            if (data == null) {
                return null;
            }
            if (diskCache != null) {
                // Downloads are cached as the bytes received, before decoding.
                diskCache.put(id, data);
            }
            // decodeByteArray returns null for bytes that are not an image.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (new File(id).isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(id);
            // Local files are cached as the decoded bitmap and only when decoding succeeded.
            if (bitmap != null && diskCache != null) {
                diskCache.put(id, bitmap);
            }
            return bitmap;
        }
        return null;
    }

    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 15 seconds; a timeout throws an IOException, which ends in null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every exit, the non-200 return and errors included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
