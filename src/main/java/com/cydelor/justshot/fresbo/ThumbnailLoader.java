/*
 * Delivers thumbnails for keys through callbacks, first from a static memory map of soft
 * references and otherwise from a ThumbnailTask that reads through a DiskBitmapCache. A request
 * for a key that is already loading joins that key's callback list instead of starting another
 * task. When the task reports a bitmap, it is cached in memory under the key, every
 * still-reachable callback is called, and the key's pending entry and list are cleared. If a key
 * with a size suffix yields nothing, each waiting callback goes through load again with the suffix
 * stripped; otherwise waiters get a null bitmap.
 */
package com.cydelor.justshot.fresbo;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ThumbnailLoader {
    public interface ThumbnailCallback {
        void onLoaded(Bitmap bitmap, String string);
    }

    private static ThumbnailLoader instance = new ThumbnailLoader();
    private DiskBitmapCache diskCache;
    /**
     * Callbacks are held only through SoftReference, so one that nothing else keeps alive may be
     * reclaimed and is then skipped without being called.
     */
    private Map<String, List<SoftReference<ThumbnailCallback>>> callbacks;
    /**
     * Keys with a task in flight; a key is added when its task starts and removed, together with
     * its callbacks entry, when the task reports.
     */
    private List<String> pending = new LinkedList();

    /**
     * Static, unbounded and in insertion order; nothing is evicted here, but the garbage collector
     * may clear a bitmap, after which getFromMemory returns null for that key.
     */
    private static LinkedHashMap<String, SoftReference<Bitmap>> memoryCache = new LinkedHashMap(30);

    private ThumbnailLoader() {
        callbacks = new HashMap();
    }

    private Bitmap getFromMemory(String id) {
        if (memoryCache.get(id) == null) {
            return null;
        }

        return memoryCache.get(id).get();
    }

    public static ThumbnailLoader getInstance() {
        return instance;
    }

    private void initDiskCache(Context context) {
        if (this.diskCache == null) {
            // Created once with a limit of 20 × 1024 × 1024 bytes under the app cache folder; if
            // create returns null the field stays null and the next load tries again.
            this.diskCache = DiskBitmapCache.create(context, DiskBitmapCache.getCacheFile(context, "thumb_scene_thumb"), 20971520L);
        }
    }

    private void putInMemory(Bitmap bitmap, String id) {
        memoryCache.put(id, new SoftReference(bitmap));
    }

    /**
     * Synchronized on the loader, so the memory checks and pending and callbacks updates of one
     * call do not interleave with another load call.
     */
    public synchronized void load(final Context context, final String id, final ThumbnailCallback callback) {
        // A null key is answered at once with a null bitmap; when the callback is also null, the
        // call carries on.
        if ((id == null) && (callback != null)) {
            callback.onLoaded(null, id);
            return;
        }

        Bitmap bitmap = getFromMemory(id);
        if (bitmap == null) {
            // A sized key can be served by a bitmap cached under its plain key: "beach_s50.png"
            // falls back to "beach".
            bitmap = getFromMemory(ThumbnailKeys.stripSizeSuffix(id));
        }
        if (bitmap != null) {
            // A memory hit is answered synchronously on the caller's thread.
            callback.onLoaded(bitmap, id);
            return;
        }

        initDiskCache(context);
        if (this.pending.contains(id)) {
            // A pending key without a callback list drops the new callback without calling it.
            if (this.callbacks.get(id) == null) {
                return;
            }
            ((List)this.callbacks.get(id)).add(new SoftReference(callback));
        } else {
            this.pending.add(id);
            this.callbacks.put(id, new LinkedList());
            ((List)this.callbacks.get(id)).add(new SoftReference(callback));
            ThumbnailTask loader = new ThumbnailTask(context, this.diskCache, new ThumbnailTask.OnLoadListener() {
                @Override
                public void onResult(Bitmap bitmap) {
                    if (bitmap != null) {
                        // The bitmap is cached under the requested key, even when that key has a
                        // size suffix.
                        ThumbnailLoader.this.putInMemory(bitmap, id);
                        Iterator iter = ((List)ThumbnailLoader.this.callbacks.get(id)).iterator();
                        while (iter.hasNext()) {
                            SoftReference callback = (SoftReference)iter.next();
                            if ((callback != null) && (callback.get() != null)) {
                                ((ThumbnailLoader.ThumbnailCallback)callback.get()).onLoaded(bitmap, id);
                            }
                        }

                        ThumbnailLoader.this.callbacks.remove(id);
                        ThumbnailLoader.this.pending.remove(id);
                    } else {
                        // A sized key is tried again without its size; otherwise the waiting callbacks get no picture.
                        List queued = (List)ThumbnailLoader.this.callbacks.remove(id);
                        ThumbnailLoader.this.pending.remove(id);
                        Iterator iter = queued.iterator();
                        while (iter.hasNext()) {
                            SoftReference queuedCallback = (SoftReference)iter.next();
                            if ((queuedCallback != null) && (queuedCallback.get() != null)) {
                                ThumbnailLoader.ThumbnailCallback waiting = (ThumbnailLoader.ThumbnailCallback)queuedCallback.get();
                                // Each waiter starts its own load of the plain key: unless a
                                // memory hit answers it first, the first waiter starts a new task
                                // and the rest join it through pending.
                                if (ThumbnailKeys.hasSizeSuffix(id)) {
                                    ThumbnailLoader.this.load(context, ThumbnailKeys.stripSizeSuffix(id), waiting);
                                } else {
                                    waiting.onLoaded(null, id);
                                }
                            }
                        }
                    }
                }
            });
            loader.start(new String[] { id });
        }
    }
}
