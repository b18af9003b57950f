/*
 * Issues the app's template-related HTTP requests through a Retrofit TemplateService created once
 * in the enum constructor, and downloads resource files to disk. download registers a
 * DownloadCallback per key in downloadListenerMap so repeat requests for the same key share one
 * transfer. It enqueues the call, then writeFile2Disk streams the body into a temp file on a
 * ThreadPool thread, and zip extracts or renames that file to the target path and decrypts known
 * media files. DownloadCallback posts every event to the main thread and drops the key from the
 * map on finish, failure or error. The other request methods each enqueue one call and pass the
 * result to the caller's callback.
 */
package com.cydelor.justshot.template.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.SevenZUtils;
import com.cydelor.justshot.template.bean.ResourceLevelParam;
import com.cydelor.justshot.template.http.interfaces.DownloadListener;
import com.cydelor.justshot.template.http.interfaces.TemplateListCallback;
import com.cydelor.justshot.template.http.interfaces.TemplateNetWork;
import com.cydelor.justshot.template.http.interfaces.TemplateService;
import com.cydelor.justshot.template.http.model.DownLoadType;
import com.cydelor.justshot.template.http.model.InfoResponse;
import com.cydelor.justshot.templateedit.camera.PathCallback;
import com.cydelor.network.UrlUtils;
import com.cydelor.shop.util.ShopConfig;
import com.cydelor.thread.ThreadPool;
import com.cydelor.util.FileUtils;
import androidx.arch.core.executor.ArchTaskExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络获取实体
 */
public enum StNetWorkEntity implements TemplateNetWork {
    /**
     * The single enum constant carries every abstract method body as an anonymous subclass, which
     * is why the state it uses is declared protected on the enum.
     */
    INSTANCE() {
        @Override
        public void download(String key, final String url, final String filePath, final int defaultFileSize,
                             final DownLoadType type,
                             final DownloadListener listener) {
            // An empty filePath or url returns at once without calling the listener at all.
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // With no key, the target path becomes the key, so keyless calls for the same file
            // share one map entry.
            final String mapKey = TextUtils.isEmpty(key) ? filePath : key;
            // Guards against a null map, since the same field is read by isDownloading and reset.
            if (downloadListenerMap == null) {
                downloadListenerMap = new ConcurrentHashMap<>();
            }
            DownloadListener download;
            synchronized (lock) {
                download = downloadListenerMap.get(mapKey);
            }
            // A file already at filePath completes at once through the caller's listener directly
            // on the calling thread, not through a main-thread post, even if an entry for the key
            // exists.
            if (FileUtils.isFileExist(filePath)) {
                // 如果已经下载过，直接回调完成
                if (listener != null) {
                    listener.onFinish(filePath);
                }
                return;
            }
            // The callback is put into the map before the request is enqueued, so a second call
            // for the same key made while this request runs takes the setListener branch instead
            // of starting another request.
            if (download == null) {
                DownloadCallback downloadCallback = new DownloadCallback(mapKey, listener);
                downloadListenerMap.put(mapKey, downloadCallback);
                Call<ResponseBody> bodyCall = mStService.downloadFile(url);
                bodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        if (response.body() != null) {
                            // Saving runs on ThreadPool because writeFile2Disk does blocking
                            // stream reads, extraction and file moves.
                            ThreadPool.getInstance().execute(() -> {
                                saveResponse(mapKey, response, filePath, defaultFileSize, downloadCallback, type);
                            });
                        } else {
                            // With no body there is nothing to save; the key is removed so a later
                            // download call can start a new request.
                            synchronized (lock) {
                                downloadListenerMap.remove(mapKey);
                            }
                            downloadCallback.onFailure(call.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        synchronized (lock) {
                            downloadListenerMap.remove(mapKey);
                        }
                        // Network failures go through onError, which DownloadCallback delivers to
                        // the caller as onFailure.
                        downloadCallback.onError(call.toString());
                        Log.e(TAG, "down load failure.");
                    }

                    private void saveResponse(String key, Response<ResponseBody> response,
                                              String filePath, int defaultFileSize,
                                              DownloadListener listener, DownLoadType type) {
                        writeFile2Disk(key, response, filePath, defaultFileSize, listener, type);
                    }
                });
            } else if (download instanceof DownloadCallback) {
                DownloadCallback info = (DownloadCallback) download;
                info.setListener(listener);
            }
        }

        @Override
        public void enqueueInfo(Context context, int themesType, int customType, TemplateListCallback templateListCallback) {
            // If the service was not created, the request is skipped and templateListCallback is
            // never called.
            if (mStService != null) {
                // Fixed values PAGE 1 and PAGE_SIZE 999 ask for the whole list as one page of up
                // to 999 entries.
                Call<InfoResponse> baseInfoResponseCall = mStService.getTemplateInfo(API_LEVEL, PAGE_NAME, STRATERY, PAGE_SIZE, PAGE, themesType, customType);
                baseInfoResponseCall.enqueue(new Callback<InfoResponse>() {
                    @Override
                    public void onResponse(Call<InfoResponse> call, Response<InfoResponse> response) {
                        //TODO 还没有判断是否请求成功
                        if (response.body() != null && response.body().getData() != null) {
                            List<Object> list = response.body().getData().getList();
                            // A missing or empty list calls neither onSuccess nor onFailure, so
                            // the caller hears nothing.
                            if (list != null && !list.isEmpty()) {
                                templateListCallback.onSuccess(list);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<InfoResponse> call, Throwable t) {
                        templateListCallback.onFailure(t);
                    }
                });
            }
        }

        @Override
        public void getResourceLevel(String tid, ResourceLevelParam resourceLevelParam) {
            // This method takes no callback, so nothing from the response reaches the caller.
            Call<InfoResponse> infoResponseCall = mStService.getResourceLevel(tid, resourceLevelParam);
            infoResponseCall.enqueue(new Callback<InfoResponse>() {

                @Override
                public void onResponse(Call<InfoResponse> call, Response<InfoResponse> response) {
                    if (response.isSuccessful()) {
                        response.body();
                    }
                }

                @Override
                public void onFailure(Call<InfoResponse> call, Throwable t) {
                }
            });
        }

        @Override
        public void requestAlgoList(Context context, HashMap<String, String> paramMap, PathCallback<String> pathCallback) {

            Call<ResponseBody> bodyCall = mStService.getAlgoList(paramMap);
            bodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.body() != null) {
                        ResponseBody body = response.body();
                        try {
                            // new String(byte[]) decodes with the platform default charset; a read
                            // failure falls through to the empty-string result below.
                            String bodyString = new String(body.bytes());
                            if (pathCallback != null) {
                                pathCallback.onResult(bodyString);
                            }
                            // Returning here skips the empty-string fallback, which is reached
                            // only when the body is missing or reading it threw.
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Callers get "" both for a missing body and for a read error, so they cannot
                    // tell either apart from an empty response.
                    if (pathCallback != null) {
                        pathCallback.onResult("");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (pathCallback != null) {
                        pathCallback.onResult("");
                    }
                }
            });

        }


        @Override
        public void requestAlgoListByGroupId(Context context, String subjectId, PathCallback<String> cb) {
            // Request options: version from getAppCode, size 1000 with start 0 to ask for the
            // first 1000 items, cp as this package name, platform "1" and the country from
            // ShopConfig.
            HashMap<String, String> options = new HashMap<>();
            options.put(VERSION, getAppCode(context) + "");
            options.put("size", "1000");
            options.put("start", "0");
            options.put(CP, context.getPackageName());
            options.put(PLATFORM, "1");
            options.put(COUNTRY, ShopConfig.getInstance().getCountry());
            Call<ResponseBody> dataByGroupId = mStService.getDataByGroupId(APP_NAME, subjectId, options);
            dataByGroupId.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.body() != null) {
                        ResponseBody body = response.body();
                        try {
                            String bodyString = new String(body.bytes());
                            if (cb != null) {
                                cb.onResult(bodyString);
                            }
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (cb != null) {
                        cb.onResult("");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (cb != null) {
                        cb.onResult("");
                    }
                }

            });


        }

        // Returns this package's versionCode, or 0 when the package lookup throws
        // NameNotFoundException.
        private int getAppCode(Context context) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return pi == null ? 0 : pi.versionCode;
        }

    };

    /**
     * Guards the lookup in download and every removal from downloadListenerMap, which may come
     * from Retrofit, ThreadPool, timer or caller threads.
     */
    protected Object lock = new Object();
    /**
     * Maps each download key, either the given key or the file path, to its DownloadCallback; an
     * entry means isDownloading reports that key as in progress.
     */
    protected Map<String, DownloadListener> downloadListenerMap = new ConcurrentHashMap<>();
    /**
     * Created in the constructor from UrlUtils; every request method calls through it.
     */
    protected TemplateService mStService;
    private static final String TAG = "StNetWorkImp";
    protected static final int STRATERY = 1;

    protected static final int API_LEVEL = 117;

    protected static final int PAGE = 1;

    protected static final int PAGE_SIZE = 999;

    public static final String PAGE_NAME = "com.cydelor.justshot";

    /**
     * After clearing, isDownloading is false for every key and the next download call for any key
     * starts a new request, even while earlier transfers still run.
     */
    public void reset() {
        downloadListenerMap.clear();
    }

    /**
     * Runs once, when INSTANCE is first initialised.
     */
    StNetWorkEntity () {
        mStService = UrlUtils.getInstance().create(TemplateService.class);
    }

    private static final String VERSION = "version";
    private static final String APP_NAME = "sweetSnap";
    private static final String CP = "cp";
    private static final String PLATFORM = "platform";
    private static final String COUNTRY = "country";

    /**
     * The key must match the one download used, which is filePath when the caller passed no key.
     */
    public boolean isDownloading(String key) {
        return downloadListenerMap.containsKey(key);
    }

    /**
     * In the given directory, each of audio.aac and overlay.mp4 that exists is decrypted into a
     * tmp_ sibling, the original is deleted, and the tmp_ file is renamed back to the original
     * name; other files are left as they are.
     */
    private void needDecryptFile(String path) {
        String audioPath = path + "/audio.aac";
        String quoteSrcAudioPath = path + "/tmp_audio.aac";
        if (FileUtils.isFileExist(audioPath)) {
            File f = new File(audioPath);
            File qf = new File(quoteSrcAudioPath);
            FileUtils.decryptFile(f, qf);
            FileUtils.deleteFile(f);
            qf.renameTo(f);
        }

        String overlayPath = path + "/overlay.mp4";
        String quoteOverlayPath = path + "/tmp_overlay.mp4";
        if (FileUtils.isFileExist(overlayPath)) {
            File f = new File(overlayPath);
            File qf = new File(quoteOverlayPath);
            FileUtils.decryptFile(f, qf);
            FileUtils.deleteFile(f);
            qf.renameTo(f);
        }
    }


    /**
     * Moves the finished temp file to outputFile and reports finish. For _7Z, e.g. target /a/res
     * with temp /a/temp_res: the archive is extracted into /a/tmp7zpres, the archive is deleted,
     * and the first entry there becomes the file renamed to /a/res. Other types rename the temp
     * file directly.
     */
    private void zip(DownLoadType type, DownloadListener listener, File zipFile, File outputFile) {
        String outputFolder = zipFile.getAbsolutePath();
        if (type == DownLoadType._7Z) {
            // 解压到临时目录 tmp7zp + 文件名，取其中第一个文件
            File outzp = new File(outputFile.getParent(), "tmp7zp" + outputFile.getName());
            outzp.mkdirs();
            SevenZUtils.extract7z(outputFolder, outzp.getAbsolutePath(), false);
            FileUtils.deleteFile(zipFile);
            try {
                // listFiles gives null when extraction produced no directory and an empty array
                // when it is empty; either throws here, and the failure is reported after removing
                // the temp directory. The order of listFiles is unspecified, so with several
                // entries any one may be taken.
                zipFile = outzp.listFiles()[0];
            } catch (Exception e) {
                e.printStackTrace();
                listener.onFailure("\u8d44\u6e90\u89e3\u538b\u5931\u8d25\uff1a\u6587\u4ef6\u7ed3\u6784\u9519\u8bef");
                outzp.delete();
                return;
            }
        }
        zipFile.renameTo(outputFile);
        needDecryptFile(outputFile.getPath());

        // zipFile still names the path before the rename. For _7Z, cutting at the last separator
        // turns /a/tmp7zpres/X into /a/tmp7zpres, so the extraction directory is deleted;
        // otherwise the old temp path is passed to deletePath.
        String path = zipFile.getAbsoluteFile().toString();
        if (type == DownLoadType._7Z) {
            path = path.substring(0, path.lastIndexOf(File.separator));
            FileUtils.deleteFile(new File(path));
        } else {
            FileUtils.deletePath(path);
        }

        listener.onFinish(outputFile.getAbsolutePath());
    }

    /**
     * 将下载的数据流写到磁盘中。
     */
    protected void writeFile2Disk(String key, Response<ResponseBody> response, String filePath,
                                  int defaultFileSize,
                                  DownloadListener listener, DownLoadType type) {
        // Runs on a ThreadPool thread; the listener passed by download is a DownloadCallback, so
        // each event below reaches the caller on the main thread.
        long currentLength = 0;
        OutputStream os = null;
        listener.onStart();
        File outputFile = new File(filePath);
        String outputDir = outputFile.getParent();
        FileUtils.createDirs(outputDir);
        // Bytes land in temp_ plus the file name in the same directory, and the target path
        // appears only through zip, so the existence check in download does not see a partial
        // file.
        File zipFile = new File(outputDir, "temp_" + outputFile.getName());

        if (response.body() == null) {
            listener.onFailure("\u8d44\u6e90\u9519\u8bef\uff01");
            return;
        }
        InputStream is = response.body().byteStream();
        // contentLength is -1 when the server sends no length; defaultFileSize then serves only as
        // the progress divisor, and extraction waits until the stream ends.
        long totalLength = response.body().contentLength();
        final boolean lengthKnown = totalLength >= 0;

        if (totalLength < 0) {
            totalLength = defaultFileSize;
        }
        // The timer only sets a flag after 30 seconds of total transfer time; the loop checks it
        // between reads, so a blocked read is not interrupted and writing stops at the next chunk
        // after the deadline.
        final Timer timer = new Timer();
        final AtomicBoolean timedOut = new AtomicBoolean(false);
        try {
            // 30 秒后超时，停止写入
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timedOut.set(true);
                    timer.cancel();
                }
            }, 30 * 1000);

            os = new FileOutputStream(zipFile);
            int len;
            byte[] buff = new byte[1024 * 4];
            while ((len = is.read(buff)) != -1 && !timedOut.get()) {
                os.write(buff, 0, len);
                currentLength += len;
                try {
                    // E.g. 512000 of 1024000 bytes gives 50. With unknown length the estimate can
                    // pass 100, as 1000000 bytes against a default of 500000 give 200. A divisor
                    // of 0 throws ArithmeticException in the long division.
                    int progress = (int) ((currentLength * 100) / totalLength);
                    listener.onProgress(progress);
                    // When the length is known, extraction and the move run only when the integer
                    // progress is exactly 100, for example 1024000 of 1024000 bytes.
                    if (progress == 100 && lengthKnown) {
                        zip(type, listener, zipFile, outputFile);
                    }
                } catch (ArithmeticException e) {
                    Log.e(TAG, "ArithmeticException : " + e.getMessage());
                    // The loop continues after the failure report, so a zero divisor reports
                    // failure once per chunk read.
                    listener.onFailure("\u4e0b\u8f7d\u5931\u8d25, totalLength == 0");
                    continue;
                }
            }
            // With an unknown length, extraction runs once the stream ends, provided the default
            // size is positive and no timeout occurred.
            if (!lengthKnown && totalLength > 0 && !timedOut.get()) {
                zip(type, listener, zipFile, outputFile);
            }
        } catch (FileNotFoundException e) {
            // These failures remove the key here as well as in DownloadCallback.onFailure, so a
            // later download call can retry.
            listener.onFailure("\u672a\u627e\u5230\u6587\u4ef6\uff01");
            synchronized (lock) {
                downloadListenerMap.remove(key);
            }
            e.printStackTrace();
        } catch (IOException e) {
            listener.onFailure("IO\u9519\u8bef\uff01");
            synchronized (lock) {
                downloadListenerMap.remove(key);
            }
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Checked after both streams are closed, so the timeout failure is reported once the
            // file handles are released.
            if (timedOut.get()) {
                synchronized (lock) {
                    downloadListenerMap.remove(key);
                }
                listener.onFailure("timeout");
            }
            // Cancelled on every path, so the timer thread does not outlive the transfer.
            timer.cancel();
        }
    }

    @Override
    public abstract void download(String key, String url, String filePath, int defaultFileSize,
                                  DownLoadType type, DownloadListener listener);

    public abstract void enqueueInfo(Context context, int themesType, int customType,
                                     TemplateListCallback templateListCallback);

    public abstract void getResourceLevel(String tid, ResourceLevelParam resourceLevelParam);

    public abstract void requestAlgoList(Context context, HashMap<String, String> paramMap,
                                         PathCallback<String> pathCallback);

    public abstract void requestAlgoListByGroupId(Context context, String subjectId,
                                                  PathCallback<String> cb);


    /**
     * Wraps the caller's listener; as an inner class it shares the enum's lock and map. Each event
     * is posted to the main thread, and finish, failure and error also remove the key at once on
     * the calling thread, before the posted dispatch runs.
     */
    class DownloadCallback implements DownloadListener {

        private String key;
        private DownloadListener listener;

        public DownloadCallback(String key, DownloadListener listener) {
            this.key = key;
            this.listener = listener;
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onError(String error) {
            // Error is reported to the caller as onFailure, since dispatchError calls
            // listener.onFailure.
            ArchTaskExecutor.getInstance().postToMainThread(() -> dispatchError(error));
            synchronized (lock) {
                downloadListenerMap.remove(key);
            }
        }

        /**
         * Called from download on the caller's thread while the transfer reports from other
         * threads.
         */
        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onFailure(String msg) {
            ArchTaskExecutor.getInstance().postToMainThread(() -> dispatchFailure(msg));
            synchronized (lock) {
                downloadListenerMap.remove(key);
            }
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onFinish(String path) {
            ArchTaskExecutor.getInstance().postToMainThread(() -> dispatchFinish(path));
            synchronized (lock) {
                downloadListenerMap.remove(key);
            }
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onProgress(int progress) {
            // Progress and start leave the map entry in place, so the key still counts as
            // downloading.
            ArchTaskExecutor.getInstance().postToMainThread(() -> dispatchProgress(progress));
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onStart() {
            ArchTaskExecutor.getInstance().postToMainThread(() -> dispatchStart());
        }

        /**
         * The dispatch methods read listener when they run on the main thread, so a listener set
         * after an event was posted still receives that event.
         */
        private void dispatchError(String error) {
            if (listener != null) {
                listener.onFailure(error);
            }
        }

        private void dispatchFailure(String msg) {
            if (listener != null) {
                listener.onFailure(msg);
            }
        }

        private void dispatchFinish(String message) {
            if (listener != null) {
                listener.onFinish(message);
            }
        }

        private void dispatchProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        private void dispatchStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

    }
}
