/*
 * Configuration built through ImageLoaderConfigBuilder, which is reachable only via newBuilder
 * because its constructor is private. The builder's fields start null, so build resolves defaults
 * when the config is constructed.
 */
package com.melnetor.gallery.helper;

import android.content.Context;

import com.melnetor.gallery.config.GalleryDefaults;

import java.util.Locale;

public class ImageLoaderConfig {
    public static ImageLoaderConfigBuilder newBuilder(Context context){
        return new ImageLoaderConfigBuilder(context);
    }
    private ImageLoader imageLoader;
    private ImageLoaderConfig(ImageLoaderConfigBuilder builder){
        // A null builder loader falls back to GalleryDefaults.getDefaultImageLoader(), so
        // getImageLoader returns that loader whenever the builder left none.
        imageLoader = builder.imageLoader == null ? GalleryDefaults.getDefaultImageLoader() : builder.imageLoader;
        Locale localeLocal = builder.locale == null ? Locale.getDefault() : builder.locale;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static final class ImageLoaderConfigBuilder {
        private ImageLoader imageLoader;
        private Locale locale;

        private ImageLoaderConfigBuilder(Context context){

        }
        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
