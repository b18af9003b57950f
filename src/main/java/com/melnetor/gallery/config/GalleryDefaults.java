package com.melnetor.gallery.config;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.melnetor.gallery.helper.ImageLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Defaults of the gallery helpers. */
public final class GalleryDefaults {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private GalleryDefaults() {
    }

    /** Makes a video thumbnail off the main thread and hands it (or null) back on the main thread. */
    @SuppressWarnings("deprecation")
    public static ImageLoader getDefaultImageLoader() {
        return (imageView, photo, callback) -> worker.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = ThumbnailUtils.createVideoThumbnail(photo.path, MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (RuntimeException ignored) {
            }
            final Bitmap result = bitmap;
            main.post(() -> callback.onImageLoaded(imageView, photo, result));
        });
    }
}
