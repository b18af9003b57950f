/*
 * Image file helpers built on Glide and Android bitmaps. Background downloads and cache checks run
 * on a new Thread per call and post their results to the main thread through ResultCallback or
 * BooleanCallback. Other helpers crop bitmaps and render drawables. Bitmaps can also be saved to
 * an app disk cache, to a folder on external storage that is pruned of day-old files, or to a DCIM
 * subfolder that is then handed to the media scanner.
 */
package com.cydelor.challenge.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.common.utils.CommonFileUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.bitmap.DiskBitmapCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class ImageFileHelper {

    /**
     * Shared by saveJpeg and cleanOldFiles; each save first removes files here that are more than
     * a day old.
     */
    private static final String storageDir =
            Environment.getExternalStorageDirectory() + "/.lanrovo/";

    /**
     * filePath carries a file path, a file name or the requested URL, depending on the caller and
     * the outcome.
     */
    public interface ResultCallback {
        void onResult(boolean success, String filePath);
    }

    public interface BooleanCallback {
        void onResult(boolean success);
    }

    /**
     * An empty or null URL fails at once on the calling thread. Otherwise DownloadTask runs on a
     * new thread and the callback is posted to the main thread.
     */
    public static void downloadAsync(Context context, String url, ResultCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onResult(false, url);
            }
            return;
        }
        new Thread(new DownloadTask(context, url, callback)).start();
    }

    /**
     * @param bitmap 要截取的Bitmap
     * @param rect   要截取的区域
     * @return 返回已经截取的Bitmap
     */
    public static Bitmap cropBitmap(Bitmap bitmap, RectF rect) {
        // Rect coordinates are truncated to ints: a rect from 10.7 to 50.2 uses x 10 and width 39.
        // When the rect runs past the right or bottom edge, the input bitmap itself is returned.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int bitmapX = (int) rect.left;
        int bitmapY = (int) rect.top;
        int bitmapRight = bitmapX + (int) rect.width();
        int bitmapBottom = bitmapY + (int) rect.height();
        if (bitmapRight > bitmapWidth ||
                bitmapBottom > bitmapHeight) {
            return bitmap;
        }
        int bitmapCropWidth = (int) rect.width();
        int bitmapCropHeight = (int) rect.height();
        return Bitmap.createBitmap(
                bitmap, bitmapX, bitmapY, bitmapCropWidth, bitmapCropHeight);
    }

    /**
     * Writes into a disk cache under cacheDir/lanrovo/, capped at 1024 * 5 * 1024 bytes (5 MiB).
     * Returns the generated key, or null if the cache cannot be opened. Only "jpg" and "png" keep
     * their suffix; any other suffix is stored as WEBP under a ".webp" name.
     */
    public static String saveToCache(Context context, Bitmap bitmap, String suffix, int quality) {
        // A null context, a null bitmap or a recycled bitmap returns null before the cache is
        // opened.
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        DiskBitmapCache cache = DiskBitmapCache.open(context,
                new File(context.getCacheDir().getAbsolutePath() + "/lanrovo/"),
                1024 * 5 * 1024);
        if (cache != null) {
            String fileName = System.currentTimeMillis() + "." + suffix;
            Bitmap.CompressFormat format;
            if ("jpg".equals(suffix)) {
                format = Bitmap.CompressFormat.JPEG;
            } else if ("png".equals(suffix)) {
                format = Bitmap.CompressFormat.PNG;
            } else {
                format = Bitmap.CompressFormat.WEBP;
                fileName = System.currentTimeMillis() + ".webp";
            }
            // Format and quality are set on the cache before put, so they apply to this bitmap's
            // write.
            cache.setCompression(format, quality);
            cache.put(fileName, bitmap);
            return fileName;
        }
        return null;
    }

    /**
     * Broadcasts a media-scanner request for the file so that gallery apps can list it.
     */
    private static void scanFile(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * Prunes day-old files, makes sure the folder exists, then writes a full-quality JPEG named
     * after the current millisecond. It returns that path, or null for a null or recycled bitmap
     * or when compression fails.
     */
    public static String saveJpeg(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            cleanOldFiles();

            CommonFileUtils.ensureDir(storageDir);

            String uri = storageDir + System.currentTimeMillis() + ".jpg";
            if (compressToFile(bitmap, uri)) {
                return uri;
            }
        }
        return null;
    }

    /**
     * Returns compress's own result and false when the file cannot be opened; the stream is closed
     * in finally whether or not compression succeeded.
     */
    private static boolean compressToFile(Bitmap bmp, String strFileName) {
        BufferedOutputStream bos = null;

        boolean result;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(strFileName), 4096);
            result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes every entry in the folder whose last-modified time is more than 24 hours back; a
     * missing folder or empty listing does nothing, and failed deletes are ignored.
     */
    private static void cleanOldFiles() {
        File file = new File(storageDir);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    long modifyTime = f.lastModified();
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - modifyTime > 24 * 60 * 60 * 1000) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * onlyRetrieveFromCache stops Glide from going to the network, so get() returns only when the
     * data is already cached. A miss surfaces as an ExecutionException and leaves exist false. The
     * callback, when given, runs on the main thread.
     */
    public static void checkCachedAsync(final Context context, final String url, final BooleanCallback callback) {
        new Thread(new Runnable() {
            // Held as a field so the runnable posted to the main thread can read the outcome.
            boolean exist = false;

            @Override
            public void run() {
                try {
                    FutureTarget<File> target = Glide.with(context)
                            .downloadOnly()
                            .load(url)
                            .apply(new RequestOptions().onlyRetrieveFromCache(true))
                            .submit();
                    target.get();
                    exist = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(exist);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Downloads url into DCIM/lanrovo under a timestamp-prefixed name. The result and the
     * destination file name are posted to the main thread. The media scanner runs only on success
     * and only when a callback is given.
     */
    public static void downloadToGallery(final Context context, final String url, final ResultCallback callback) {
        // An empty URL fails immediately on the calling thread.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onResult(false, url);
            }
            return;
        }

        new Thread(new Runnable() {
            File dest;
            boolean success = false;

            @Override
            public void run() {
                // When no destination can be built, the callback runs here on the worker thread,
                // unlike the other outcomes, which are posted to the main thread.
                dest = createDcimFile(url);
                if (dest == null) {
                    if (callback != null) {
                        callback.onResult(false, url);
                    }
                    return;
                }
                try {
                    FutureTarget<File> target = Glide.with(context.getApplicationContext())
                            .download(url)
                            .submit();
                    File file = target.get();
                    if (file != null) {
                        // Copies Glide's cached file to the DCIM destination; success is only the
                        // copy's result.
                        success = CommonFileUtils.copyFile(file.getAbsolutePath(), dest.getAbsolutePath());
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The destination's file name is passed even on failure, not the URL.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(success, dest.getName());
                            if (success) {
                                scanFile(context, dest.getAbsolutePath());
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds a DCIM subfolder path named millis_lastSegment: a URL ending in /img/a.png saved at
     * millis 1000 gives 1000_a.png. A URL with no path segment gives the text "null" after the
     * underscore.
     */
    private static File createDcimFile(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        fileName = System.currentTimeMillis() + "_" + fileName;
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "lanrovo" + File.separator + fileName);
    }

    /**
     * Picks ARGB_8888 unless the drawable reports itself opaque, in which case RGB_565 uses half
     * the memory per pixel. The drawable's bounds are changed to width by height as a side effect.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        System.out.println("Drawable转Bitmap");
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
