/*
 * Runs sticker downloads and passes their progress, success and failure to registered listeners
 * whose URL matches the download. download resolves the URL, records a start time and hands the
 * work to DownloadManager with a StickerDownloadCallback. Progress arrives through onProgress, and
 * completion comes back through onDownloadSuccess or onDownloadFailed. The start times keep
 * reported success at least about three seconds after the start, and onProgress slows progress
 * near the end to fill that gap. init must run first: it creates the listener list and maps, and
 * most methods do nothing while those are null.
 */
package com.cydelor.justshot.manager;

import android.content.Context;
import android.os.Handler;

import androidx.collection.ArrayMap;

import com.cydelor.AppConfig;
import com.cydelor.common.network.download.DownloadListener;
import com.cydelor.common.network.download.DownloadProgressListener;
import com.cydelor.common.network.download.DownloadManager;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.network.UrlUtils;
import com.cydelor.shop.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StickerManager {
    private static StickerManager instance;
    private List<StickerListener> listeners;

    /**
     * Start time in milliseconds for each resolved download URL; getWaitTime reads it, and it is
     * removed on completion.
     */
    private ArrayMap<String, Long> downloadStartTimes;
    /**
     * Last percent reported for each URL, used so slowed progress keeps moving forward.
     */
    private ArrayMap<String, Integer> downloadProgress;
    private Handler handler;
    private Sticker sticker;
    private Context context;

    /**
     * new Handler() binds to the Looper of the thread that first calls this, so delayed success
     * callbacks run on that thread.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Created lazily on first call without locking.
     */
    public static StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept; download uses it to resolve URLs.
        this.context = context.getApplicationContext();
        // Calling init again replaces the list and maps, dropping registered listeners and
        // recorded start times.
        listeners = new ArrayList<>();
        downloadStartTimes = new ArrayMap<>();
        downloadProgress = new ArrayMap<>();
    }

    public void addListener(StickerListener listener) {
        if (listeners != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(StickerListener listener) {
        if (listeners != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    // A download is kept on screen for at least 3 seconds; returns the time still left
    public long getWaitTime(String url) {
        long waitTime = 0L;

        if (downloadStartTimes != null && downloadStartTimes.get(url) != null) {
            long diff = System.currentTimeMillis() - downloadStartTimes.get(url);
            // Negative once more than 3000 ms have passed: a start 1200 ms ago gives 1800, and one
            // 4000 ms ago gives -1000. With no record the result stays 0.
            waitTime = 3000 - diff;
        }
        return waitTime;
    }

    public void download(String url, String outDir, String filePath, DownloadListener callback) {
        // The resolved URL, not the original, keys the start time and is matched against
        // listeners.
        String downPath = UrlUtils.resolveUrl(context, url);
        // Joined by plain concatenation, so any separator must already be in outDir or filePath.
        String realOutPath = outDir + filePath;
        recordDownloadStart(downPath);
        DownloadManager.download(downPath, realOutPath, new StickerDownloadCallback(this, outDir, filePath, realOutPath, downPath, callback), new DownloadProgressListener() {
            @Override
            public void onProgress(String url, long progress, long total) {
                StickerManager.this.onProgress(url, progress, total);
            }
        });
    }

    public void clearDownloadStart(String url) {
        if (downloadStartTimes != null) {
            synchronized (downloadStartTimes) {
                downloadStartTimes.remove(url);
            }
        }
    }

    public void recordDownloadStart(String url) {
        if (downloadStartTimes != null) {
            synchronized (downloadStartTimes) {
                downloadStartTimes.put(url, System.currentTimeMillis());
            }
        }
    }

    public void onDownloadSuccess(final String downPath, final String outPath, final DownloadListener listener) {
        // Success is delayed by the time left of the minimum, for example 1800 ms if 1200 ms have
        // passed; a negative remainder becomes 0 in the postDelayed call.
        final long diff = getWaitTime(downPath);
        LogUtil.logDebug("StickerManager", "download url=" + downPath + ",diff=" + diff);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The caller's listener gets the extracted output path, while matching
                // StickerListeners get the download URL.
                if (listener != null) {
                    listener.onSuccess(outPath);
                }

                if (listeners != null) {
                    for (StickerListener listener : listeners) {
                        if (listener.matches(downPath)) {
                            // When a delay applied, onProgress may have held the bar below 100, so
                            // 100 is sent before success.
                            if (diff > 0) {
                                listener.onProgress(downPath, 100);
                            }
                            LogUtil.logDebug("StickerManager", "onSuccess,时间到了=" + diff);
                            listener.onSuccess(downPath);
                            // Cleared only inside a match, so with no matching listener the start
                            // time stays recorded.
                            clearDownloadStart(downPath);
                        }
                    }
                }
            }
        }, diff < 0 ? 0 : diff);
    }


    public void onDownloadFailed(String downPath, String outPath, int code, String message, DownloadListener listener) {
        // Unlike success, the start time is cleared before any callback, whether or not a listener
        // matches.
        clearDownloadStart(downPath);
        if (listener != null) {
            // The caller's listener receives outPath as its first argument; StickerListeners
            // receive the download URL.
            listener.onFail(outPath, code, message);
        }
        if (listeners != null && !listeners.isEmpty()) {
            for (StickerListener l : listeners) {
                if (l != null && l.matches(downPath)) {
                    l.onFail(downPath, code, message);
                }
            }
        }
    }

    public void onProgress(String url, long progress, long total) {
        // A total of 0 or less is ignored, which also avoids dividing by it.
        if (listeners != null && !listeners.isEmpty() && total > 0) {
            for (StickerListener l : listeners) {
                if (l != null) {
                    if (l.matches(url)) {
                        if (downloadProgress != null) {
                            // For example, 512 of 1024 bytes gives 50.
                            int newPercent = (int) (progress * 1.0f / total * 100f);
                            // Finished before the minimum time: creep towards 100 instead of jumping
                            if (newPercent >= 100 && getWaitTime(url) > 0) {
                                // Example: an old value of 60 leaves 40, so the new value is 60
                                // plus a random 0 to 19, that is 60 to 79, and it stays below 100
                                // while waiting.
                                int oldPercent = downloadProgress.get(url) != null ? downloadProgress.get(url) : 0;
                                int remainPercent = 100 - oldPercent;

                                // With 1 or 0 percent left the method returns at once, so later
                                // listeners in the list get nothing for this call either.
                                if (remainPercent > 1) {
                                    newPercent = oldPercent + new Random().nextInt(remainPercent / 2);
                                } else {
                                    return;
                                }
                                LogUtil.logDebug("StickerManager", "onProgress,newPercent=" + newPercent);
                            }
                            // Stored per URL, not per listener, so with several matching listeners
                            // each one builds on the value the previous one stored.
                            downloadProgress.put(url, newPercent);
                            l.onProgress(url, newPercent);
                        }
                    }
                }
            }
        }
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public Sticker getSticker() {
        return this.sticker;
    }


    /**
     * Subclasses bind to one source URL and receive callbacks for downloads whose URL matches it.
     */
    public abstract static class StickerListener {
        private String url;

        public StickerListener(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public boolean matches(String downloadUrl) {
            // A raw URL equal to the download URL matches directly. Otherwise it is resolved the
            // same way download resolves URLs, using AppConfig's context, and compared again. A
            // null URL never matches.
            return getUrl() != null
                    && (getUrl().equals(downloadUrl) || UrlUtils.resolveUrl(AppConfig.getInstance().appContext, getUrl()).equals(downloadUrl));
        }

        public abstract void onProgress(String url, int percent);

        public abstract void onSuccess(String sourceUrl);

        public abstract void onFail(String url, int code, String msg);
    }

    /**
     * False when no sticker has been set.
     */
    public boolean isGroupSticker() {
        return ((sticker != null) && (sticker.isGroupScene()));
    }

}
