/*
 * Keeps bitmaps and raw bytes as files named "cache_" plus the URL-encoded key in one directory,
 * and maps each key to its file path in access order. put writes the file, records it and then
 * trims. get and getPath look in the map first and, on a miss, adopt a matching file already on
 * disk. trim deletes least recently used files until at most 128 entries remain and the running
 * byte total is within maxSize, with at most four deletions per call. All map work in these
 * methods runs while holding the synchronized map's lock.
 */
package com.cydelor.justshot.fresbo;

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

public class DiskBitmapCache
{
    /**
     * Set by every create call and shared by all instances; get reads the screen density from it,
     * so get must not run before some create.
     */
    private static Context appContext = null;

    static {
        new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("cache_");
            }
        };
    }

    private final File directory;
    private final Map<String, String> entries;
    /**
     * Running totals kept by record and trim; totalSize is an int, so the long file lengths are
     * cast when added or subtracted.
     */
    private int entryCount = 0;
    private Bitmap.CompressFormat format;
    /**
     * A default only; the constructor replaces it with the size given to create.
     */
    private long maxSize = 20971520L;
    private int quality = 100;
    private int totalSize = 0;

    private DiskBitmapCache(File directory, long size) {
        // The third argument turns on access order, so each get moves a key to the end and the
        // iterator in trim starts at the least recently used entry.
        this.entries = Collections.synchronizedMap(new LinkedHashMap<>(32, 0.75F, true));
        this.format = Bitmap.CompressFormat.JPEG;
        this.directory = directory;
        this.maxSize = size;
    }

    /**
     * '*' is dropped and the rest URL-encoded, so the key "a b*" becomes the file name
     * "cache_a+b". The null return can only follow UnsupportedEncodingException, which UTF-8 does
     * not raise because every Java platform supports it.
     */
    public static String buildFilePath(File directory, String key) {
        try {
            key = key.replace("*", "");
            return directory.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    public static File getCacheFile(Context context, String filename) {
        String path = context.getCacheDir().getPath();
        return new File(path + File.separator + filename);
    }

    /**
     * mkdir creates only the last missing folder, so a missing parent makes the check below fail
     * and create return null.
     */
    public static DiskBitmapCache create(Context context, File directory, long size) {
        appContext = context;
        if (!directory.exists()) {
            directory.mkdir();
        }

        if ((!directory.isDirectory()) || (!directory.canWrite())) {
            return null;
        }

        return new DiskBitmapCache(directory, size);
    }

    /**
     * Adds the file's size to totalSize each time it is called, so a key must be recorded only
     * while it is absent from the map; every caller here checks that first.
     */
    private void record(String key, String file) {
        this.entries.put(key, file);
        this.entryCount = this.entries.size();
        this.totalSize = ((int)(this.totalSize + new File(file).length()));
    }

    /**
     * Returns what Bitmap.compress reports; once opened, the stream is closed in finally, and
     * exceptions from opening or writing reach the caller.
     */
    private boolean writeBitmap(Bitmap b, String file) throws IOException, FileNotFoundException {
        OutputStream out = null;
        boolean result = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 4096);
            result = b.compress(this.format, this.quality, out);
        }
        finally
        {
            if (out != null) {
                out.close();
            }
        }

        return result;
    }

    /**
     * Returns true or throws; it never reports failure through its return value.
     */
    private boolean writeBytes(byte[] data, String file) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 4096);
            out.write(data);
            return true;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Decoding scales from 320 dpi to the device's dpi: on a 480 dpi screen a stored
     * 100-pixel-wide image comes back 150 pixels wide. A miss in the map falls back to the path
     * built from the key, so files already on disk are found and recorded. Null comes back when no
     * file exists, the file cannot be decoded, or memory runs out.
     */
    public Bitmap get(String key) {
        synchronized (this.entries) {
            try {
                String file = this.entries.get(key);
                Bitmap bitmap = null;

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inScaled = true;
                opts.inDensity = 320;
                opts.inTargetDensity = appContext.getResources().getDisplayMetrics().densityDpi;
                if (file == null) {
                    file = buildFilePath(this.directory, key);
                    if (new File(file).exists()) {
                        record(key, file);
                        bitmap = BitmapFactory.decodeFile(file, opts);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(file, opts);
                }
                return bitmap;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }

    /**
     * Same lookup as get without decoding; returns the path of a recorded or adopted file, or null
     * when neither exists.
     */
    public String getPath(String key) {
        synchronized (this.entries) {
            try {
                String file = this.entries.get(key);
                if (file == null) {
                    file = buildFilePath(this.directory, key);
                    if (new File(file).exists()) {
                        record(key, file);
                    } else {
                        return null;
                    }
                }
                return file;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }

    /**
     * Nothing is written when the key is already recorded. A failed write deletes the partial file
     * and leaves the entry unrecorded.
     */
    public void put(String key, Bitmap bitmap) {
        // Checking and writing under one lock keeps two threads from writing the same key at the
        // same time.
        synchronized (this.entries) {
            if (this.entries.get(key) == null) {
                try {
                    String file = buildFilePath(this.directory, key);
                    if (writeBitmap(bitmap, file)) {
                        record(key, file);
                        // Trim runs after recording, so the new file counts toward the limits; as
                        // the most recently used entry it is the last one trim would pick.
                        trim();
                    } else {
                        new File(file).delete();
                    }
                } catch (IOException e) {
                    new File(buildFilePath(this.directory, key)).delete();
                }
            }
        }
    }

    /**
     * Like the bitmap put, but the bytes are written as given; since writeBytes never returns
     * false, failure shows only as an IOException, which deletes the partial file.
     */
    public void put(String key, byte[] data) {
        synchronized (this.entries) {
            if (this.entries.get(key) == null) {
                try {
                    String file = buildFilePath(this.directory, key);
                    if (writeBytes(data, file)) {
                        record(key, file);
                        trim();
                    }
                } catch (IOException e) {
                    new File(buildFilePath(this.directory, key)).delete();
                }
            }
        }
    }

    /**
     * Each pass removes the first entry in access order, the least recently used, deleting its
     * file and subtracting its length. With 130 entries under the size limit, two passes bring the
     * count to 128; with the cap of four passes, a cache far over maxSize may stay over it until
     * later puts.
     */
    private void trim() {
        int pruneIterations = 0;
        while ((pruneIterations < 4) && ((this.entryCount > 128) || (this.totalSize > this.maxSize))) {
            Map.Entry<String, String> pair = this.entries.entrySet().iterator().next();
            File file = new File(pair.getValue());
            long size = file.length();
            this.entries.remove(pair.getKey());
            file.delete();
            this.entryCount = this.entries.size();
            this.totalSize = ((int)(this.totalSize - size));
            pruneIterations++;
        }
    }
}
