package com.cydelor.common.utils;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;

import com.cydelor.common.storage.MediaStorage;

/** Media store helpers of the effect capture screens. */
public final class MediaStoreUtil {
    private MediaStoreUtil() {
    }

    /** Registers a saved video with the media store; see MediaStorage.insertMedia. */
    public static Uri insertVideo(String path, long dateTaken, int orientation, long size,
                                  Location location, ContentResolver resolver) {
        return MediaStorage.insertMedia(path, dateTaken, orientation, size, location, resolver);
    }
}
