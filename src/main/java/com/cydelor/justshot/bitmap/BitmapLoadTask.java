/*
 * Loads one bitmap in the background from a URL or a local file path. The disk cache is checked
 * first when one was supplied. On a miss, an http or https address is downloaded and a path is
 * decoded from a file, and either result is then written back to the cache. onPostExecute hands
 * the result, or null on failure or cancellation, to the callback on completion.
 */
package com.cydelor.justshot.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.justshot.fresbo.async.AsyncTask;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    private String url;

    private Context context;

    private BitmapLoadCallback callback;

    private DiskBitmapCache cache;

    public BitmapLoadTask(Context context, DiskBitmapCache cache, BitmapLoadCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
        this.cache = cache;
    }

    private static int cacheMissCount = 0, cacheHitCount = 0;

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is used, and it must not be null because startsWith is called
        // on it.
        url = params[0];

        // A task cancelled before it starts skips both the cache and the network.
        if (isCancelled()) {
            return null;
        }

        Bitmap bm = null;
        if (cache != null) {
            bm = cache.getBitmap(url);
        }

        if (bm == null) {
            cacheMissCount++;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // scale down
            options.inScaled = true;
            options.inDensity = 320;
            // Pixels are scaled by densityDpi / 320, so on a 480 dpi screen a 100-pixel-wide image
            // decodes 150 pixels wide.
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

            // get resource
            if (url.startsWith("https://") || url.startsWith("http://")) {
                byte[] bytes = BitmapUtils.downloadBytes(url);
                if (bytes != null) {
                    bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    // The raw downloaded bytes are cached rather than a re-encoded bitmap, and
                    // they are stored even when the decode returned null.
                    saveBytes(url, bytes);
                }
            } else {
                try {
                    bm = BitmapFactory.decodeFile(url, options);
                    if (bm != null) {
                        // A local file is cached by re-encoding the decoded bitmap, which
                        // putBitmap writes as JPEG at quality 100.
                        saveBitmap(url, bm);
                    }
                } catch (java.lang.OutOfMemoryError e) {

                }
            }
        } else {
            cacheHitCount++;
        }

        return bm;
    }

    /**
     * save the bitmap to cache
     *
     * @param url the url of the bitmap
     * @param bm bitmap to save
     */
    public void saveBitmap(String url, Bitmap bm) {
        if (cache == null) {
            return;
        }

        // The check decodes the existing cached bitmap just to test presence, and a write happens
        // only when nothing is cached for this url.
        Bitmap cache = this.cache.getBitmap(url);
        if (cache == null && url != null && bm != null) {
            this.cache.putBitmap(url, bm);
        }
    }

    /**
     * save the downloaded bytes to cache
     *
     * @param url the url of the data
     * @param bytes data to save
     */
    private void saveBytes(String url, byte[] bytes) {
        if (cache == null) {
            return;
        }

        // A null path means no cache file exists for this url, so existing entries are never
        // overwritten.
        String cachePath = this.cache.getFilePath(url);
        if (cachePath == null && url != null && bytes != null) {
            this.cache.putBytes(url, bytes);
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        // The callback is called even after cancellation, but with null, so it must not be null.
        if (isCancelled()) {
            result = null;
        }

        callback.onBitmapLoaded(result);
    }

    public interface BitmapLoadCallback {
        /**
         * called when loading is finished
         *
         * @param bitmap result bitmap, null if loading failed or was cancelled
         */
        void onBitmapLoaded(Bitmap bitmap);
    }
}
