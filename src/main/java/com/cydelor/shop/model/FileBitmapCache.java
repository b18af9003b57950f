/*
 * Keeps bitmaps as compressed files in one directory, one file per URL named by buildCachePath. An
 * access-ordered map tracks the files so that the least recently used entry comes first. put
 * writes a new file and then trims, while hasCached and get register files already on disk the
 * first time they see them. A running count and byte size drive trimming, and the public lookups
 * and writes lock on the entry map. Instances come only from open, which returns null when the
 * directory is not a writable directory.
 */
package com.cydelor.shop.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileBitmapCache {

    /**
     * Trimming runs while more than 128 entries are tracked or size exceeds maxSize.
     */
    private static final int HARD_CACHE_CAPACITY = 128;
    /**
     * At most four eldest entries are removed per trim, so a cache far over its limits shrinks
     * over several puts.
     */
    private static final int HARD_CACHE_VALID = 4;

    private int count = 0;
    private int size = 0;
    private long maxSize = 20 * 1024 * 1024l;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 100;
    private final File directory;
    private final Map<String, String> entries = Collections.synchronizedMap(
            new LinkedHashMap<String, String>(32, 0.75f, true));
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("cache_");
        }
    };

    private FileBitmapCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static File getCacheDirFile(Context context, String category) {
        File baseDir = context.getCacheDir();
        return new File(baseDir.getPath() + File.separator + category);
    }

    public static FileBitmapCache open(Context context, File cacheDir,
            long maxCacheSize) {
        // mkdir creates only the last path element, so a missing parent leaves the directory
        // absent and open returns null.
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new FileBitmapCache(cacheDir, maxCacheSize);
        } else {
            return null;
        }
    }

    public static String buildCachePath(File directory, String url) {
        try {
            return directory.getAbsolutePath() + File.separator + "cache_"
                    + URLEncoder.encode(url.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * size grows by the file's current length, and count is recomputed from the map.
     */
    private void putEntry(String key, String filepath) {
        entries.put(key, filepath);
        count = entries.size();
        size += new File(filepath).length();
    }

    public boolean hasCached(String url) {
        synchronized (entries) {
            if (entries.containsKey(url)) {
                return true;
            }
            String imagePath = buildCachePath(directory, url);
            File imageFile = new File(imagePath);
            // A file already on disk is adopted into the map without trimming, so it counts toward
            // the limits from then on.
            if (imageFile.exists()) {
                putEntry(url, imagePath);
                return true;
            } else {
                return false;
            }
        }
    }

    public Bitmap get(String url) {
        synchronized (entries) {
            try {
                String imagePath = entries.get(url);
                if (imagePath == null) {
                    // 磁盘查找
                    imagePath = buildCachePath(directory, url);
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        putEntry(url, imagePath);
                        return BitmapFactory.decodeFile(imagePath);
                    }
                } else {
                    return BitmapFactory.decodeFile(imagePath);
                }
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }

    public void put(String url, Bitmap bitmap) {
        synchronized (entries) {
            String oldValue = entries.get(url);
            // An already registered URL is not rewritten. If writing fails or throws IOException,
            // the URL stays unregistered.
            if (oldValue == null) {
                try {
                    String newFileName = buildCachePath(directory, url);
                    if (writeBitmap(bitmap, newFileName)) {
                        putEntry(url, newFileName);
                        trimCache();
                    }
                } catch (IOException e) {

                }
            }
        }
    }

    private void trimCache() {
        for (int n = 0; n < HARD_CACHE_VALID; n++) {
            // With 130 entries tracked, because lookups register files without trimming, and size
            // within the limit, this removes the two eldest entries and brings count back to 128.
            if (!(count > HARD_CACHE_CAPACITY || size > maxSize)) {
                break;
            }
            // The first entry in access order is the least recently used.
            Map.Entry<String, String> eldestEntry = entries.entrySet()
                    .iterator().next();
            File eldest = new File(eldestEntry.getValue());
            long eldestSize = eldest.length();
            entries.remove(eldestEntry.getKey());
            eldest.delete();

            count = entries.size();
            size -= eldestSize;
        }
    }

    private boolean writeBitmap(Bitmap bitmap, String fileName)
            throws IOException {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(fileName), 4096);
            // Writes JPEG at quality 100. The stream is closed even if compress throws, and the
            // result of compress decides success.
            return bitmap.compress(format, quality, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }
}
