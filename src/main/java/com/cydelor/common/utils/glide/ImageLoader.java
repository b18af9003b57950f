/*
 * Builds one picture request at a time. with() makes a new GlideBitmapLoader on each call, and
 * load, size and listener store the url, scale and callback on it. The setters return this so they
 * chain, and start() ends the chain by running the load.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.common.utils.bitmap.BitmapServerUtil;

/**
 * A fluent front for GlideBitmapLoader: with(context).load(url).size(scale).listener(l).start().
 */
public class ImageLoader {

    public interface ImageLoadListener {
        void onResourceReady(Bitmap bitmap, String url);

        void onLoadFailed();
    }

    private final GlideBitmapLoader loader;

    private ImageLoader(Context context) {
        loader = GlideBitmapLoader.create(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        loader.setUrl(url);
        return this;
    }

    public ImageLoader size(BitmapServerUtil.Scale scale) {
        loader.setScale(scale);
        return this;
    }

    public ImageLoader scale(BitmapServerUtil.Scale scale) {
        return size(scale);
    }

    public ImageLoader listener(ImageLoadListener listener) {
        // A null listener clears the callback; otherwise each event passes through to the
        // ImageLoadListener with the same bitmap and url.
        loader.setCallback(listener == null ? null : new GlideBitmapLoader.LoadCallback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                listener.onResourceReady(bitmap, url);
            }

            @Override
            public void onLoadFailed() {
                listener.onLoadFailed();
            }
        });
        return this;
    }

    public ImageLoader setListener(ImageLoadListener listener) {
        return listener(listener);
    }

    /** Starts loading the picture at the requested size. */
    public void start() {
        // Loads at the scale given to size() or scale(), which are the same call.
        loader.loadScaled();
    }
}
