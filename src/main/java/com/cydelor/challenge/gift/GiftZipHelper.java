/*
 * Plays a gift's animation effect, first downloading and unpacking its resources when they are not
 * already on disk. showGift uses the local effect directly when it exists. Otherwise
 * downloadGiftZip saves a zip named after the goods id, and unzipGift extracts it on a background
 * thread into a folder for that goods id. unzipGift then reports success on the UI thread, and
 * applyEffect checks the files again before handing them to LottieToastManager.
 */
package com.cydelor.challenge.gift;

import android.content.Context;

import com.cydelor.challenge.util.SubscriptionBanners;
import com.cydelor.challenge.util.ZipUtils;
import com.cydelor.challenge.widget.LottieToastManager;
import com.cydelor.common.network.download.DownloadListener;
import com.cydelor.common.network.download.DownloadManager;
import com.cydelor.common.network.download.DownloadProgressListener;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;

import java.io.File;

public class GiftZipHelper {
    private static final String TAG = "b";

    public static void showGift(Context context, GiftBean bean) {
        // Fast path: the effect files are already present, so nothing is downloaded.
        if (bean.isEffectExist()) {
            applyEffect(context, bean);
        } else {
            downloadGiftZip(bean, new UnzipCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        applyEffect(context, bean);
                    }
                }
            });
        }
    }

    private static void applyEffect(Context context, GiftBean bean) {
        // Checks again after unzipping; if extraction succeeded but the effect still is not found,
        // nothing is shown and no error is reported.
        if (bean.isEffectExist()) {
            LottieToastManager.getInstance().showGiftEffect(context, bean.getEffectFile(),
                    bean.getEffectAssetsFolder());
        }
    }

    private static void downloadGiftZip(final GiftBean bean, final UnzipCallback callback) {
        // Both timeouts are set on DownloadManager before each download starts.
        DownloadManager.setConnectTimeout(180);
        DownloadManager.setReadTimeout(180);
        File dirZip = new File(SubscriptionBanners.GiftPaths.zipPath);
        if (!dirZip.exists()) {
            boolean mkdirsResult = dirZip.mkdirs();
            LogUtils.logDebug(TAG, "DIR_GIFT_ZIP mkdirs = " + mkdirsResult);
        }
        // For goods id 42, the zip goes to <zipPath>/42.zip and extracts into <resourcePath>/42.
        final String zipFilePath = dirZip.getAbsolutePath() + File.separator + bean.mGoodsId + ".zip";
        final String resourceDir = SubscriptionBanners.GiftPaths.resourcePath + File.separator + bean.mGoodsId;

        LogUtils.logDebug(TAG, "start downloadFile ");
        DownloadManager.download(bean.mEffectUrl,
                zipFilePath,
                new DownloadListener() {
                    @Override
                    public void onFail(String name, int errorCode, String errorMsg) {
                        LogUtils.logError(TAG, "downloadFile, onFail \uff1a errorCode : " + errorCode + " errorMsg : " + errorMsg);
                        // Error code 101 is handled like a success, so the zip already at
                        // zipFilePath is extracted anyway; every other error reports false.
                        if (errorCode == 101) {
                            unzipGift(zipFilePath, resourceDir, callback);
                        } else if (callback != null) {
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void onSuccess(String name) {
                        LogUtils.logError(TAG, "downloadFile, onSuccess");
                        unzipGift(zipFilePath, resourceDir, callback);
                    }
                },
                new DownloadProgressListener() {
                    @Override
                    public void onProgress(String name, long progress, long total) {
                        // Logs the percentage as an integer, e.g. 512 of 2048 bytes logs 25.
                        LogUtils.logError(
                                TAG,
                                "downloadFile, onUpdate: progress = "
                                        + (int) (100 * ((double) progress) / ((double) total)));
                    }
                });
    }

    private static void unzipGift(final String zipPath, final String resourceDir, final UnzipCallback callback) {
        // Extraction runs off the main thread, and the result is posted back to the UI thread so
        // the callback can show the effect on screen.
        DisplayUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                //decompression file
                final boolean extract = ZipUtils.unzip(zipPath, resourceDir);
                DisplayUtils.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   LogUtils.logError(TAG, "unzipFile, extract = " + extract);
                                                   if (callback != null) {
                                                       callback.onResult(extract);
                                                   }
                                               }
                                           }
                );
            }
        });
    }

    /**
     * Called with true only when extraction succeeded, or with false on a download error other
     * than 101.
     */
    public interface UnzipCallback {
        void onResult(boolean result);
    }
}
