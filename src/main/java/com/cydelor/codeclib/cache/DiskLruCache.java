/*
 * Puts the library's DiskLruCache under this package: open builds the library cache in the
 * directory and wraps it, and every other method hands its call straight to that one instance.
 * Editors and snapshots are the library's own types.
 */
package com.cydelor.codeclib.cache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/** The journal-backed disk cache of com.jakewharton:disklrucache, under this package's name. */
public final class DiskLruCache implements Closeable {

    private final com.jakewharton.disklrucache.DiskLruCache cache;

    /**
     * Private, so open is the only way to create one, and each instance owns exactly one library
     * cache.
     */
    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    public com.jakewharton.disklrucache.DiskLruCache.Editor edit(String key) throws IOException {
        return cache.edit(key);
    }

    public com.jakewharton.disklrucache.DiskLruCache.Snapshot get(String key) throws IOException {
        return cache.get(key);
    }

    public boolean remove(String key) throws IOException {
        return cache.remove(key);
    }

    public void flush() throws IOException {
        cache.flush();
    }

    @Override
    public void close() throws IOException {
        // Closes the shared library cache, which also ends every wrapper call made after it.
        cache.close();
    }
}
