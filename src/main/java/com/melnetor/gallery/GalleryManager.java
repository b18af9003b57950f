/*
 * Keeps one process-wide copy of the picture buckets and reloads it on request. refresh queues a
 * query on a single background thread, then posts the result to the main thread. There it replaces
 * the bucket list and calls a snapshot of the registered callbacks, while the getters read
 * whatever list was posted last. Register with addCallback before prepare or refresh to hear about
 * that load.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melnetor.gallery.GalleryUtil.BucketInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads the media store's buckets off the main thread and tells the registered callbacks. */
public class GalleryManager {
    public interface Callback {
        void onPhotosLoaded(GalleryManager sender);
    }

    private static GalleryManager instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs refreshes in submission order, so their results are posted in that same
     * order.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final List<Callback> callbacks = new ArrayList<>();
    /**
     * Replaced whole on the main thread rather than edited in place; volatile lets other threads
     * read the latest list.
     */
    private volatile List<BucketInfo> buckets = new ArrayList<>();
    private int mode;

    private GalleryManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized GalleryManager getInstance(Context context) {
        if (instance == null) {
            instance = new GalleryManager(context);
        }
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** Starts the first load. */
    public void prepare() {
        refresh();
    }

    public void addCallback(Callback callback) {
        // Null and already-registered callbacks are ignored, so each one is called once per load.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Reloads the buckets; callbacks registered when it ends are called on the main thread. */
    public void refresh() {
        loader.execute(() -> {
            List<BucketInfo> loaded;
            try {
                loaded = GalleryUtil.getBucketList(context, null, null);
            } catch (RuntimeException e) {
                // A failed query yields an empty list, so callbacks still run and getDefaultBucket
                // then returns null.
                loaded = new ArrayList<>();
            }
            final List<BucketInfo> result = loaded;
            main.post(() -> {
                buckets = result;
                // Iterating a copy lets a callback remove itself, or add others, during the loop.
                for (Callback cb : new ArrayList<>(callbacks)) {
                    cb.onPhotosLoaded(GalleryManager.this);
                }
            });
        });
    }

    public List<BucketInfo> getBuckets() {
        return buckets;
    }

    /** The "All" bucket, or null before anything was loaded. */
    public BucketInfo getDefaultBucket() {
        // getBucketList puts the all-pictures bucket first, so this is null only before the first
        // load ends or after a failed one.
        return buckets.isEmpty() ? null : buckets.get(0);
    }

    public BucketInfo getBucket(String id) {
        for (BucketInfo b : buckets) {
            if (b.id != null && b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }
}
