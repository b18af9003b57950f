/*
 * Decodes an image file into a Bitmap and, when a disk cache can be opened, also writes it into
 * one shared DiskBitmapCache under a key made from the path. The cache is created lazily on first
 * use, and the compression format for each write is picked from the decoded MIME type.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class BitmapLoader {

    static {
        new HashMap<>();
    }

    private static DiskBitmapCache sCache;

    /**
     * Synchronized so that concurrent first calls open only one cache. If open returns null,
     * sCache stays null and the next call tries again.
     */
    private static synchronized DiskBitmapCache getCache(Context context) {
        if (sCache == null) {
            Context appContext = context.getApplicationContext();
            sCache = DiskBitmapCache.open(appContext != null ? appContext : context, new File(context.getCacheDir().getAbsolutePath() + "/lanrovo/"), 1024 * 1024 * 20);
        }
        return sCache;
    }

    public static Bitmap loadBitmap(Context context, String path) {
        return loadBitmap(context, path, null);
    }

    public static Bitmap loadBitmap(Context context, String path, BitmapFactory.Options options) {
        if (context == null || context.getCacheDir() == null) {
            return null;
        }
        // Files go in the "lanrovo" folder under the app cache dir, with a 20 MB limit (1024*1024*20
        // = 20,971,520 bytes) in place of the 5 MB default. open returns null if the folder is not
        // writable; the bitmap is then returned without caching.
        DiskBitmapCache cache = getCache(context);
        if(options == null) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapUtils.decodeFile(path, options);
        if (bitmap == null || cache == null) {
            return bitmap;
        }

        String imageType = options.outMimeType;
        // setCompression and put run under one lock because the format is stored on the shared
        // cache. Without the lock, another thread could change the format between the two calls.
        synchronized (cache) {
            // outMimeType is filled in by the decode; an empty or unrecognised type falls back to
            // PNG.
            if (TextUtils.isEmpty(imageType)) {
                cache.setCompression(Bitmap.CompressFormat.PNG, 70);
            } else if (imageType.equals("image/webp")) {
                cache.setCompression(Bitmap.CompressFormat.WEBP, 70);
            } else if (imageType.equals("image/jpeg")) {
                cache.setCompression(Bitmap.CompressFormat.JPEG, 70);
            } else {
                cache.setCompression(Bitmap.CompressFormat.PNG, 70);
            }
            cache.put(cacheKey(path), bitmap);
        }
        return bitmap;
    }

    private static String cacheKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Keeps only the last 100 characters, e.g. a 130-character path keeps characters 30 to
        // 129, so two paths with the same tail share one entry.
        return url.length() > 100 ? url.substring(url.length() - 100, url.length()) : url;
    }
}
