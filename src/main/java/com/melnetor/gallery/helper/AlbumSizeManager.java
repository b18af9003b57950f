/*
 * Holds a lazily created singleton with a locked id-to-size map, a lazily built default
 * ImageLoaderConfig, and a static helper that fits an aspect ratio inside a container.
 */
package com.melnetor.gallery.helper;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.cydelor.common.utils.DisplayUtils;

public class AlbumSizeManager {
    private ArrayMap<String, AlbumSize> sizeCache = new ArrayMap<>();
    private static ImageLoaderConfig sConfig;

    /**
     * Built on first call from a builder with no loader set, so it uses the default image loader.
     */
    public static ImageLoaderConfig getConfig(){
        if (sConfig == null)
            sConfig = ImageLoaderConfig.newBuilder(null).build();
        return sConfig;
    }

    public static AlbumSizeManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Locks on the map because ArrayMap is not thread-safe. Putting an existing id replaces its
     * size.
     */
    public void putSize(String id, AlbumSize size){
        synchronized (sizeCache){
            sizeCache.put(id, size);
        }
    }

    /**
     * INSTANCE is created when getInstance first loads this holder class.
     */
    private static class InstanceHolder {
        private static final AlbumSizeManager INSTANCE = new AlbumSizeManager();
    }

    /**
     * The ratio arguments are integer divisors and must be nonzero. An exact float ratio match
     * first trims 10dp of width and 20dp of height. For 3:4 in a 600x600 container, the height is
     * 600*4/3=800, which is more than 600, so the height is clamped to 600 and the width becomes
     * 600*3/4=450.
     */
    public static AlbumSize computeSize(Context context, int targetRatioX, int targetRatioY, int containerWidth, int containerHeight){
        if (containerWidth*1.0f/containerHeight == targetRatioX*1.0f/targetRatioY) {
            containerWidth -= DisplayUtils.dipToPx(context, 10.0f);
            containerHeight -= DisplayUtils.dipToPx(context, 20.0f);
        }

        int hh = containerWidth * targetRatioY / targetRatioX;

        if (hh > containerHeight) {
            hh = containerHeight;
            containerWidth = hh * targetRatioX / targetRatioY;
        }

        return new AlbumSize(containerWidth, hh);
    }
}
