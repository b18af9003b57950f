/*
 * Writes bitmaps as compressed files named from their keys into one directory, and keeps an
 * in-memory, access-ordered index of the entries this instance has written. Each put writes the
 * file and adds its size to the total. It then evicts the least recently accessed files while the
 * file count or byte total is over its limit. Files already in the directory are not indexed. The
 * format and quality set by setCompression apply to every later put.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.common.utils.LogUtils;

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
 * 磁盘图片缓存包装类，用于将图片缓存到磁盘文件上
 */
public class DiskBitmapCache {

    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("cache_");
        }
    };

    private final File directory;

    /**
     * count and totalSize mirror the index and are updated only in addEntry and evictOldest.
     */
    private int count = 0;

    /**
     * 缓存文件最大数量，超过则删除
     */
    private static final int MAX_FILE_COUNT = 64;

    /**
     * 默认存储文件限制为5M，超过该限制尝试删除文件直到不超过该限制
     */
    private static final long DEFAULT_MAX_SIZE = 1024 * 1024 * 5;

    private int totalSize = 0;
    private long maxSize = DEFAULT_MAX_SIZE;

    private static final int RETRY_COUNT = 4;

    /**
     * 默认压缩格式为PNG，默认压缩质量为70
     */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    private int quality = 70;

    /**
     * The third argument true makes iteration run from least recently accessed first, so the first
     * entry is the one evicted. The get in put also counts as an access.
     */
    private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    private DiskBitmapCache(File directory, long max) {
        this.directory = directory;
        this.maxSize = max;
    }

    /**
     * mkdir creates only the last path level; null is returned when the folder is still missing,
     * is not a folder or is not writable.
     */
    public static DiskBitmapCache open(Context context, File directory, long maxSize) {
        if (!directory.exists()) {
            directory.mkdir();
        }

        if (!directory.isDirectory() || !directory.canWrite()) {
            return null;
        }

        DiskBitmapCache cache = new DiskBitmapCache(directory, maxSize);
        return cache;
    }


    public void put(String key, Bitmap bitmap) {
        synchronized (entries) {
            // A key already in the index is not written again, so the first bitmap stored for a
            // key stays until it is evicted.
            if (entries.get(key) == null) {
                try {
                    final String path = cacheFilePath(directory, key);
                    if (writeBitmap(bitmap, path)) {
                        addEntry(key, path);
                        evictOldest();
                    }
                } catch (FileNotFoundException e) {
                    LogUtils.logDebug("BitmapUtils", "FileNotFoundException:"+e.getMessage());
                } catch (IOException e) {
                    LogUtils.logDebug("BitmapUtils", "IOException:"+e.getMessage());
                }
            }
        }
    }

    private void addEntry(String key, String path) {
        entries.put(key, path);
        count = entries.size();
        totalSize += new File(path).length();

    }

    /**
     * 清理最老的缓存数据，最多清理RETRY_COUNT个，直到缓存个数不超过MAX_FILE_COUNT且所占空间不超过maxSize
     */
    private void evictOldest() {
        int retry = RETRY_COUNT;
        // At most four files are removed per put; e.g. with 70 indexed files only four go, leaving
        // 66, and later puts continue trimming.
        while (retry > 0 && (count > MAX_FILE_COUNT || totalSize > maxSize)) {
            retry--;
            Map.Entry<String, String> oldest = entries.entrySet().iterator().next();
            File cacheFile = new File(oldest.getValue());
            long size = cacheFile.length();
            entries.remove(oldest.getKey());
            cacheFile.delete();
            count = entries.size();
            totalSize -= size;
        }
    }

    public static String cacheFilePath(File directory, String key) {
        if (null == directory || null == key) {
            return null;
        }

        try {
            // Asterisks are dropped and the rest is URL-encoded in UTF-8, so the key "a b/c"
            // becomes the file name cache_a+b%2Fc.
            String fileName = "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");
            return directory.getAbsolutePath() + File.separator + fileName;
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * 设置图像的压缩方法
     *
     * @param format  PNG/JPEG/WEBP, e.g. {@link Bitmap.CompressFormat#JPEG}
     * @param quality 压缩质量
     */
    public void setCompression(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    private boolean writeBitmap(Bitmap bitmap, String path) throws IOException, FileNotFoundException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path), 1024 * 4);
            // compress returns false when it fails, and put then adds no entry.
            return bitmap.compress(format, quality, out);
        } finally {
            if (null != out) {
                out.close();
            }
        }
    }
}
