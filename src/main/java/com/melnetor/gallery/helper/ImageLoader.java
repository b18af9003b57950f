/*
 * Pluggable image loading contract: loadImage fills an ImageView for a PhotoInfo and hands the
 * resulting bitmap to ImageLoadCallback.
 */
package com.melnetor.gallery.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melnetor.gallery.data.PhotoInfo;

public interface ImageLoader {
    public void loadImage(ImageView imageView, PhotoInfo photo, ImageLoadCallback callback);

    public interface ImageLoadCallback{
        public void onImageLoaded(ImageView imageView, PhotoInfo photo, Bitmap bitmap);
    }
}
