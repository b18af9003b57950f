package com.cydelor.justshot.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File-backed bitmap cache keyed by URL. Each entry is one file named with a cache_ prefix inside
 * cacheDir. An access-ordered map tracks the entries so the least recently used one is evicted
 * first. Public methods lock on lruMap.
 */
public class DiskBitmapCache {

    /** the file list */
    private final Map<String, String> lruMap =
            Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    /** cache folder */
    private final File cacheDir;

    /** entry count */
    private int entryCount = 0;

    /** total bytes */
    private int totalBytes = 0;

    /** maxSize 20M */
    private long maxBytes = 20 * 1024 * 1024;

    /** compress format */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    /** quality */
    private int quality = 100;

    /**
     * Static, so every instance decodes with the density of the context given to the most recent
     * create call.
     */
    private static Context appContext;

    private DiskBitmapCache(File folder, long maxBytes) {
        cacheDir = folder;
        this.maxBytes = maxBytes;
    }

    /**
     * create a disk cache
     *
     * @param context application context
     * @param directory the directory to save the cache files
     * @param maxSize max size of the cache
     * @return the disk cache object
     */
    public static DiskBitmapCache create(Context context, File directory, long maxSize) {
        // mkdir creates only the last path element. Returns null when the folder is missing or not
        // writable, so callers must handle a null cache.
        appContext = context;
        if (!directory.exists()) {
            directory.mkdir();
        }
        if (!directory.isDirectory() || !directory.canWrite()) {
            return null;
        }

        return new DiskBitmapCache(directory, maxSize);
    }

    /**
     * get the specified file path from cache
     *
     * @param key the file url
     * @return the file path
     */
    public String getFilePath(String key) {
        // A file already on disk is adopted into the map on its first lookup. From then on it
        // counts toward the entry and size limits.
        synchronized (lruMap) {
            try {
                String nameFile = lruMap.get(key);
                if (nameFile == null) {
                    nameFile = buildFileName(cacheDir, key);
                    if (new File(nameFile).exists()) {
                        recordEntry(key, nameFile);
                    } else {
                        return null;
                    }
                }
                return nameFile;
            } catch (java.lang.OutOfMemoryError e) {
                return null;
            }
        }
    }

    /**
     * put bitmap to cache
     *
     * @param key the key of cache
     * @param bmp bitmap to cache
     */
    public void putBitmap(String key, Bitmap bmp) {
        synchronized (lruMap) {
            // Existing keys are never rewritten. The entry is recorded only after the file was
            // written successfully.
            if (lruMap.get(key) == null) {
                try {
                    String cacheFile = buildFileName(cacheDir, key);
                    if (compressToFile(bmp, cacheFile)) {
                        recordEntry(key, cacheFile);
                        evictIfNeeded();
                    } else {
                        new File(cacheFile).delete();
                    }
                } catch (IOException e) {
                    new File(buildFileName(cacheDir, key)).delete();
                }
            }
        }
    }

    /**
     * put byte data to cache
     *
     * @param key the key of cache
     * @param bytes data to store
     */
    public void putBytes(String key, byte[] bytes) {
        synchronized (lruMap) {
            if (lruMap.get(key) == null) {
                try {
                    String cacheFile = buildFileName(cacheDir, key);
                    if (writeBytesToFile(bytes, cacheFile)) {
                        recordEntry(key, cacheFile);
                        evictIfNeeded();
                    }
                } catch (IOException e) {
                    new File(buildFileName(cacheDir, key)).delete();
                }
            }
        }
    }

    /**
     * record a file entry, update the counter
     *
     * @param key the key to locate the file
     * @param cacheFile the cache file saved in the disk
     */
    private void recordEntry(String key, String cacheFile) {
        // Only called for keys not yet in the map, so each file's size is added once.
        lruMap.put(key, cacheFile);
        entryCount = lruMap.size();
        totalBytes += new File(cacheFile).length();
    }

    /**
     * evict the file entries based on LRU & and filesize
     */
    private void evictIfNeeded() {
        // Evicts at most 4 entries per insert, while there are more than 128 entries or totalBytes
        // exceeds maxBytes. A single large insert can leave the cache over its limit until later
        // inserts.
        int maxEvict = 4;
        // entry list
        while (maxEvict-- > 0) {
            if (entryCount > 128 || totalBytes > maxBytes) {
                // The access-ordered map yields the least recently used entry first.
                Map.Entry<String, String> toRemove = lruMap.entrySet().iterator().next();
                File f = new File(toRemove.getValue());
                long len = f.length();
                lruMap.remove(toRemove.getKey());
                f.delete();
                entryCount = lruMap.size();
                totalBytes -= len;
            } else {
                break;
            }
        }
    }

    /**
     * get cached bitmap from cache folder
     *
     * @param key the key to locate cached bitmap
     * @return cached bitmap
     */
    public Bitmap getBitmap(String key) {
        // Decodes with the same 320 dpi to screen density scaling as BitmapLoadTask.
        synchronized (lruMap) {
            try {
                Bitmap result = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                options.inDensity = 320;
                options.inTargetDensity =
                        appContext.getResources().getDisplayMetrics().densityDpi;

                // This lookup also refreshes the entry's recency. An out-of-memory error during
                // decode returns null, the same as a miss.
                String nameFile = lruMap.get(key);
                if (nameFile == null) {
                    nameFile = buildFileName(cacheDir, key);
                    if (new File(nameFile).exists()) {
                        recordEntry(key, nameFile);
                        result = BitmapFactory.decodeFile(nameFile, options);
                    }
                } else {
                    result = BitmapFactory.decodeFile(nameFile, options);
                }
                return result;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }

    /**
     * get the file with the given name in the app cache dir
     *
     * @param context Context object
     * @param name the cache name
     * @return the cache file
     */
    public static File getCacheFile(Context context, String name) {
        // Only builds a path under the app cache dir; no file or folder is created here.
        String cacheDir = context.getCacheDir().getPath();
        return new File(cacheDir + File.separator + name);
    }

    /** filter of cache file name start with "cache_" */
    private static FilenameFilter filter =
            new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith("cache_");
                }
            };

    /**
     * build a file name for caching locally
     *
     * @param folder the folder to cache resource bundles
     * @param originUrl origin url
     * @return the full path to a locally disk file
     */
    public static String buildFileName(File folder, String originUrl) {
        try {
            return folder.getAbsolutePath()
                    + File.separator
                    + "cache_"
                    + URLEncoder.encode(originUrl.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * compress the bitmap to local cache file on disk
     *
     * @param bmp the bitmap to compress
     * @param outPath the cache file
     * @return compressed status
     */
    private boolean compressToFile(Bitmap bmp, String outPath)
            throws IOException, FileNotFoundException {
        OutputStream os = null;
        try {
            // Writes JPEG at quality 100, so any transparency is not kept.
            os = new BufferedOutputStream(new FileOutputStream(outPath), 4096);
            boolean compressed = bmp.compress(format, quality, os);
            return compressed;
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * write byte data to disk cache
     *
     * @param bytes byte data
     * @param outPath disk path save data
     * @return whether write successful
     * @throws IOException bad file alloc failed
     */
    private boolean writeBytesToFile(byte[] bytes, String outPath) throws IOException {
        OutputStream os = null;
        try {
            // Returns true once written; any write failure throws instead of returning false.
            os = new BufferedOutputStream(new FileOutputStream(outPath), 4096);
            os.write(bytes);
            return true;
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }
}
