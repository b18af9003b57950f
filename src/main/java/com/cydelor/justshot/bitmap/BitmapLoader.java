package com.cydelor.justshot.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class can load the Bitmap data from memory/disk/network and return to the caller.
 */
public class BitmapLoader {

    /**
     * Process-wide singleton; load is synchronized on this instance.
     */
    private static BitmapLoader INSTANCE = new BitmapLoader();
    /** soft reference cache */
    private static LinkedHashMap<String, SoftReference<Bitmap>> softCache =
            new LinkedHashMap<String, SoftReference<Bitmap>>(30);

    private List<String> pendingUrls = new LinkedList<String>();

    // pair of urls and pending callbacks list
    private Map<String, List<SoftReference<LoadCallback>>> pendingCallbacks =
            new HashMap<String, List<SoftReference<LoadCallback>>>();

    /** disk bitmap cache */
    private DiskBitmapCache diskCache;

    private BitmapLoader() {
    }

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    /**
     * get bitmap from soft cache
     *
     * @param url bitmap url
     * @return bitmap object or null
     */
    private Bitmap getSoftCached(String url) {
        // Returns null if the URL was never cached or its bitmap was reclaimed under memory
        // pressure.
        if (softCache.get(url) == null) {
            return null;
        } else {
            return softCache.get(url).get();
        }
    }

    /**
     * cache bitmap in soft cache
     *
     * @param bitmap bitmap object
     * @param url bitmap url
     */
    private void putSoftCached(Bitmap bitmap, String url) {
        softCache.put(url, new SoftReference<Bitmap>(bitmap));
    }

    /**
     * init disk cache directory
     *
     * @param context Context object
     */
    private void initDiskCache(Context context) {
        // Created once, on the first load, in the thumb_scene_thumb folder of the app cache dir
        // with a 20 MB limit. It stays null if that folder cannot be written, and tasks then skip
        // the disk cache.
        if (diskCache == null) {
            int maxSize = 20 * 1024 * 1024; // 20M
            diskCache =
                    DiskBitmapCache.create(
                            context,
                            DiskBitmapCache.getCacheFile(context, "thumb_scene_thumb"),
                            maxSize);
        }
    }

    /**
     * try to load bitmap from memory/disk/net by url, and return to caller via callback.
     *
     * @param context generally use the ApplicationContext
     * @param url the target url which can correspond to a bitmap
     * @param callback callback for caller to get bitmap
     */
    public synchronized void load(Context context, final String url, final LoadCallback callback) {
        // A null URL with a callback is answered with null at once.
        if(url == null && callback != null) {
            callback.onLoaded(null,url);
            return;
        }
        Bitmap bitmap = getSoftCached(url);
        if (bitmap == null) {
            // Falls back to the full-size image cached under the URL with its size suffix removed.
            bitmap = getSoftCached(ImageUrlUtils.stripSizeSuffix(url));
        }
        if (bitmap != null) {
            callback.onLoaded(bitmap, url);
            return;
        }
        initDiskCache(context);
        // A request for a URL that is already loading joins that URL's callback list instead of
        // starting a second task. Callbacks are held softly, so one collected before completion is
        // not notified.
        if (pendingUrls.contains(url)) {
            if (pendingCallbacks.get(url) == null) {
                return;
            }
            pendingCallbacks.get(url).add(new SoftReference<LoadCallback>(callback));
            return;
        } else {
            pendingUrls.add(url);
        }
        pendingCallbacks.put(url, new LinkedList<SoftReference<LoadCallback>>());
        pendingCallbacks.get(url).add(new SoftReference<LoadCallback>(callback));
        new BitmapLoadTask(
                        context,
                        diskCache,
                        new BitmapLoadTask.BitmapLoadCallback() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                // The bitmap is soft-cached under the requested URL, and every
                                // still-reachable waiting callback receives it.
                                if (bitmap != null) {
                                    putSoftCached(bitmap, url);
                                    for (SoftReference<LoadCallback> callbackRef :
                                            pendingCallbacks.get(url)) {
                                        if (callbackRef != null && callbackRef.get() != null) {
                                            callbackRef.get().onLoaded(bitmap, url);
                                        }
                                    }
                                    pendingCallbacks.remove(url);
                                    pendingUrls.remove(url);
                                } else {
                                    List<SoftReference<LoadCallback>> waiting =
                                            pendingCallbacks.remove(url);
                                    pendingUrls.remove(url);
                                    for (SoftReference<LoadCallback> callbackRef : waiting) {
                                        LoadCallback target =
                                                callbackRef != null ? callbackRef.get() : null;
                                        if (target == null) {
                                            continue;
                                        }
                                        // retry with the original image when a resized variant fails
                                        if (ImageUrlUtils.hasSizeSuffix(url)) {
                                            load(
                                                    context,
                                                    ImageUrlUtils.stripSizeSuffix(url),
                                                    target);
                                        } else {
                                            target.onLoaded(null, url);
                                        }
                                    }
                                }
                            }
                        })
                .execute(url);
    }

    /** the callback to notify caller that the bitmap loading is finished */
    public interface LoadCallback {
        /**
         * called when the specific bitmap is loaded. <br>
         * process the bitmap according to the url
         *
         * @param bitmap the loaded bitmap
         * @param url the bitmap url
         */
        void onLoaded(Bitmap bitmap, String url);
    }
}
