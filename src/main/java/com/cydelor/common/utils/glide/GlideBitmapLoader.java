/*
 * Loads one image url into a Bitmap and reports it through LoadCallback. For http urls it builds a
 * scaled server url and walks a candidate list. A file already downloaded for any candidate is
 * decoded from pathCache; otherwise Glide downloads the current candidate to a file, which is
 * decoded on a worker thread and handed back through DisplayUtils.runOnUiThread, or the next
 * candidate is tried. Other urls are decoded directly by Glide without disk caching. Size limits,
 * pathCache, bitmapCache and the preference flags are static and shared by all instances. Set url
 * and callback before calling load.
 */
package com.cydelor.common.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class GlideBitmapLoader {

    /**
     * Static, so shared by every instance; they bound both the Glide download size and the sampled
     * decode in decodeCached.
     */
    private static int maxWidth = 1024;
    private static int maxHeight = 1024;

    private Context context;
    private final RequestOptions requestOptions;
    private CustomTarget<File> downloadTarget;

    /**
     * 图片加载回调
     */
    public interface LoadCallback {
        void onResourceReady(Bitmap bitmap, String url);

        void onLoadFailed();
    }

    LoadCallback callback;
    String url;

    public static GlideBitmapLoader create(Context context) {
        return new GlideBitmapLoader(context);
    }

    private GlideBitmapLoader(Context context) {
        this.context = context;
        // Glide's memory cache is skipped and hardware bitmaps are not allowed; decoded bitmaps
        // are held in bitmapCache instead.
        requestOptions = new RequestOptions()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .disallowHardwareConfig()
                .dontAnimate();
        requestOptions.override(maxWidth, maxHeight);
        // 屏幕宽度不超过480时，最大边按照640处理
        if (1024 == maxWidth && 1024 == maxHeight && DisplayUtils.getScreenWidth(context) <= 480) {
            maxWidth = 640;
            maxHeight = 640;
            requestOptions.override(maxWidth, maxHeight);
        }
        // prefs is static and is set from the first instance's context only.
        if (null == prefs) {
            prefs = context.getSharedPreferences("lanrovo_glide", Context.MODE_PRIVATE);
        }
    }

    private BitmapServerUtil.Scale scale = null;
    /**
     * type is always WEBP and is used only when a scale has been set.
     */
    private BitmapServerUtil.Type type = BitmapServerUtil.Type.WEBP;

    /**
     * 设置图片请求的缩略图.
     *
     * @param scale {@link BitmapServerUtil.Scale}
     */
    public GlideBitmapLoader setScale(BitmapServerUtil.Scale scale) {
        this.scale = scale;
        return this;
    }


    public GlideBitmapLoader setUrl(String url) {
        this.url = url;
        return this;
    }

    public GlideBitmapLoader setCallback(LoadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Maps a candidate url to the path of its downloaded file. Entries are added in
     * CacheResultTask after a successful decode and are never removed here.
     */
    static final Map<String, String> pathCache = new HashMap<>();

    /**
     * Holds decoded bitmaps keyed by file path and sized in bytes. One 1024x1024 ARGB_8888 bitmap
     * counts 4096 * 1024 = 4,194,304, so only one such bitmap fits under the 5,000,000 limit.
     */
    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(5000000) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * 加载图片
     */
    public void load() {
        if (TextUtils.isEmpty(url)) {
            if (null != callback) callback.onLoadFailed();
            return;
        }

        // Clears any earlier download target of this instance through Glide before a new one is
        // started.
        cancel();

        // 网络图片
        if (url.toLowerCase().startsWith("http")) {
            String scaledUrl;
            // An explicit scale wins. Otherwise screens 480 pixels wide or narrower ask for the
            // 640x640 WEBP variant, and wider ones let BitmapServerUtil choose from the context.
            if (null != scale) {
                scaledUrl = BitmapServerUtil.buildUrl(url, scale, type);
            } else if (DisplayUtils.getScreenWidth(context) <= 480) {
                scaledUrl = BitmapServerUtil.buildUrl(url, BitmapServerUtil.Scale.C_640_640, BitmapServerUtil.Type.WEBP);
            } else {
                scaledUrl = BitmapServerUtil.buildUrl(url, context);
            }
            // The scaled url is tried first unless it is empty, equals the original, or the
            // preference flag shows the original had to be downloaded before. In that case the
            // original url is listed twice, so a failed download is attempted once more.
            if (!TextUtils.isEmpty(scaledUrl) && !scaledUrl.equals(url) && !prefs.getBoolean(cacheKey(), false)) {
                loadFromCandidates(0, scaledUrl, url);
            } else {
                loadFromCandidates(0, url, url);
            }
        } else {
            loadDirect(url);
        }
    }


    /**
     * 加载图片
     */
    public void loadScaled() {
        if (TextUtils.isEmpty(url)) {
            if (null != callback) callback.onLoadFailed();
            return;
        }

        cancel();

        // 网络图片
        if (url.toLowerCase().startsWith("http")) {
            String scaledUrl;
            // Unlike load, no 640x640 variant is chosen here for narrow screens.
            if (null != scale) {
                scaledUrl = BitmapServerUtil.buildUrl(url, scale, type);
            } else {
                scaledUrl = BitmapServerUtil.buildUrl(url, context);
            }
            if (!TextUtils.isEmpty(scaledUrl) && !scaledUrl.equals(url) && !prefs.getBoolean(cacheKey(), false)) {
                loadFromCandidates(0, scaledUrl, url);
            } else {
                loadFromCandidates(0, url, url);
            }
        } else {
            loadDirect(url);
        }
    }

    /**
     * keys are the candidate urls, and position is the index of the one to download. The cache
     * lookup checks every candidate, whatever the position. Decoding here runs on the calling
     * thread.
     */
    private void loadFromCandidates(int position, String... keys) {
        for (String key : keys) {
            if (pathCache.containsKey(key)) {
                Bitmap bitmap = decodeCached(pathCache.get(key)); // 从缓存中获取图片，并不一定代表成功
                if (bitmap != null && !bitmap.isRecycled()) {
                    Log.d("Glide", String.format("Bitmap from cache:%s", key));
                    if (null != callback) callback.onResourceReady(bitmap, url);
                    return;
                }
            }
        }
        // Once position passes the last candidate, e.g. 2 with keys [scaled, original], the load
        // fails.
        if (keys.length > position) {
            Log.d("Glide", String.format("downloadBitmap:%s", keys[position]));
            // Stored in downloadTarget so that cancel can clear it.
            downloadTarget = new DownloadTarget(this, keys, position);
            Glide.with(context).asFile().load(keys[position]).apply(requestOptions).into(downloadTarget);
        } else { // 找不到图片
            if (null != callback) callback.onLoadFailed();
        }
    }

    private void loadDirect(final String imageUrl) {
        // Cloned so that turning off disk caching does not change the shared options used for
        // downloads.
        RequestOptions options = requestOptions.clone();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        // This target is not kept in downloadTarget, so cancel does not clear it.
        CustomTarget target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Log.d("Glide", String.format("onResourceReady:%s", imageUrl));
                if (!resource.isRecycled()) {
                    if (null != callback) callback.onResourceReady(resource, url);
                } else {
                    if (null != callback) callback.onLoadFailed();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Log.d("Glide", String.format("onLoadFailed:%s", imageUrl));
                if (null != callback) callback.onLoadFailed();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        };

        Glide.with(context).asBitmap().load(url).apply(options).into(target);
    }

    /**
     * Handles one download attempt for candidates[index]. On failure or a missing file, it hands
     * control back to loadFromCandidates with index + 1.
     */
    class DownloadTarget extends CustomTarget<File> {
        final GlideBitmapLoader owner;
        final int index;
        final String[] candidates;

        DownloadTarget(GlideBitmapLoader owner, String[] candidates, int index) {
            this.owner = owner;
            this.candidates = candidates;
            this.index = index;
        }

        @Override
        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
            Log.d("Glide", String.format("onResourceReady:%s", candidates[index]));
            // When the original url itself was downloaded, the flag under cacheKey makes later
            // load calls skip the scaled url.
            if (candidates[index].equals(owner.url)) { // 缓存scale失败结果
                prefs.edit().putBoolean(owner.cacheKey(), true).apply();
            }
            if (resource.exists()) {
                final String path = resource.getAbsolutePath();

                // Decoding runs on a new thread, and its result comes back through
                // CacheResultTask.
                Thread thread = new Thread(new DecodeTask(this, path));
                thread.start();
            } else {
                owner.loadFromCandidates(index + 1, candidates);
            }

        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            Log.d("Glide", String.format("onLoadFailed:%s", candidates[index]));
            // The clear is posted to the main looper and names this target, so it still releases
            // this attempt after the next call replaces downloadTarget.
            new Handler(Looper.getMainLooper()).post(new ClearTask(this));
            owner.loadFromCandidates(index + 1, candidates);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }

        class DecodeTask implements Runnable {
            final DownloadTarget target;
            final String path;

            DecodeTask(DownloadTarget target, String path) {
                this.target = target;
                this.path = path;
            }

            @Override
            public void run() {
                // decodeCached catches exceptions and OutOfMemoryError, so a failed decode arrives
                // here as null.
                Bitmap bitmap = target.owner.decodeCached(path);
                DisplayUtils.runOnUiThread(new CacheResultTask(this, bitmap));
            }

            class CacheResultTask implements Runnable {
                final DecodeTask task;
                final Bitmap bitmap;

                CacheResultTask(DecodeTask task, Bitmap bitmap) {
                    this.task = task;
                    this.bitmap = bitmap;
                }

                @Override
                public void run() {
                    if (bitmap == null || bitmap.isRecycled()) { // 解码失败的话尝试后面的链接
                        task.target.owner.loadFromCandidates(task.target.index + 1, task.target.candidates);
                    } else {
                        // Only a successfully decoded candidate is recorded, and the callback gets
                        // the original url rather than the candidate.
                        pathCache.put(task.target.candidates[task.target.index], task.path);
                        if (null != task.target.owner.callback)
                            task.target.owner.callback.onResourceReady(bitmap, task.target.owner.url);
                    }
                }
            }
        }

        class ClearTask implements Runnable {
            final DownloadTarget target;

            ClearTask(DownloadTarget target) {
                this.target = target;
            }

            @Override
            public void run() {
                target.owner.clear(target); // 加载失败要释放资源
            }
        }
    }

    /**
     * 解码缓存的文件
     */
    final Bitmap decodeCached(final String path) {
        Log.d("Glide", String.format("decodeCacheBitmap:%s", path));
        Bitmap bitmap = null;
        long time = System.currentTimeMillis();
        try {
            // The LruCache is checked by path first. A missing or recycled entry is decoded again,
            // with sampling bounded by maxWidth and maxHeight.
            bitmap = bitmapCache.get(path);
            if (null == bitmap || bitmap.isRecycled()) {
                bitmap = BitmapUtils.decodeSampled(path, maxWidth, maxHeight);
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmapCache.put(path, bitmap);
                } else {
                    bitmap = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            bitmap = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            // Logs the elapsed decode time in milliseconds, whatever the outcome.
            Log.d("BitmapUtils", String.format("decodeCacheBitmap:%d", System.currentTimeMillis() - time));
        }
        return bitmap;
    }

    static SharedPreferences prefs;

    /**
     * Uses the same last-100-characters rule as BitmapLoader's key, e.g. a 150-character url keeps
     * characters 50 to 149; returns null for an empty url.
     */
    final String cacheKey() {
        if (TextUtils.isEmpty(url)) return null;
        return url.length() > 100 ? url.substring(url.length() - 100, url.length()) : url;
    }

    /**
     * 取消加载
     */
    public void cancel() {
        clear(downloadTarget);
    }

    private void clear(CustomTarget<File> target) {
        if (null != target) {
            boolean destroyed = false;
            // isDestroyed exists only from API 17. Below that, or for a non-Activity context,
            // destroyed stays false and Glide is always called.
            if (Build.VERSION.SDK_INT >= 17) {
                if (context instanceof FragmentActivity) {
                    destroyed = ((FragmentActivity) context).isDestroyed();
                } else if (context instanceof Activity) {
                    destroyed = ((Activity) context).isDestroyed();
                }
            }
            if (!destroyed) {
                // Glide.with throws for a destroyed Activity, which this check avoids.
                Glide.with(context).clear(target); // 如果已经destroy就不再使用glide去处理了
            }
        }
    }

    /**
     * Same as create.
     */
    public static GlideBitmapLoader with(Context context) {
        return create(context);
    }
}
