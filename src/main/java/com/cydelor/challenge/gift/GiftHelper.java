/*
 * Plays a gift's Lottie animation, first downloading and unzipping the effect archive when its
 * files are not yet on disk, and fetches the list of users who sent gifts from the server.
 * playGift runs the chain downloadEffect, then unzipEffect, then playEffect, each step handing its
 * outcome to the next through a DownloadCallback. fetchGifts is separate and uses the shared
 * static lastRequestTime to throttle repeated requests.
 */
package com.cydelor.challenge.gift;

import android.content.Context;

import com.cydelor.challenge.base.ResponseCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.ChallengeServer;
import com.cydelor.challenge.server.model.StrangerUser;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.util.GiftResourceHolder;
import com.cydelor.challenge.util.ZipUtils;
import com.cydelor.challenge.widget.LottieToastManager;
import com.cydelor.common.network.download.DownloadListener;
import com.cydelor.common.network.download.DownloadManager;
import com.cydelor.common.network.download.ProgressListener;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ResourceUtils;

import java.io.File;
import java.util.List;

public class GiftHelper {
    private static final String TAG = GiftHelper.class.getSimpleName();
    /**
     * Time in epoch seconds when fetchGifts last sent a request, shared by all callers; it starts
     * at 0, so the first call always passes the throttle.
     */
    private static long lastRequestTime;

    /**
     * When the effect is missing, playback happens only if both download and unzip succeed; on
     * failure nothing is shown and the caller is not told.
     */
    public static void playGift(final Context context, final GiftBean bean) {
        if (bean.isEffectExist()) {
            playEffect(context, bean);
        } else {
            downloadEffect(bean, new DownloadCallback() {
                @Override
                public void onResult(boolean ok) {
                    if (ok) {
                        playEffect(context, bean);
                    }
                }
            });
        }
    }

    private static void playEffect(final Context context, GiftBean bean) {
        // Existence is checked again because this also runs after an unzip, so an archive that
        // unpacked without producing the effect file shows nothing.
        if (bean.isEffectExist()) {
            LottieToastManager.getInstance().showLottieEffect(context, bean.getEffectFile(), bean.getEffectAssetsFolder());
        }
    }

    private static void downloadEffect(final GiftBean bean, final DownloadCallback callback) {
        DownloadManager.setReadTimeout(180);
        DownloadManager.setConnectTimeout(180);

        File zipDir = new File(GiftResourceHolder.GiftPaths.zipDir);
        if (!zipDir.exists()) {
            boolean mkdirs = zipDir.mkdirs();
            LogUtils.i(TAG, "DIR_GIFT_ZIP mkdirs = " + mkdirs);
        }

        // Both paths are keyed by mGoodsId: for id 7 the archive goes to zipDir/7.zip and is
        // unpacked into resourceDir/7.
        final String zipPath = zipDir.getAbsolutePath() + File.separator + bean.mGoodsId + ".zip";
        final String unzipDir = GiftResourceHolder.GiftPaths.resourceDir+File.separator + bean.mGoodsId;

        LogUtils.i(TAG, "start downloadFile ");
        DownloadManager.downloadFile(
                bean.mEffectUrl,
                zipPath,
                new DownloadListener() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.d(TAG, "downloadFile, onSuccess");
                        unzipEffect(zipPath, unzipDir, callback);
                    }

                    @Override
                    public void onFail(String s, int errorCode, String errorMsg) {
                        LogUtils.d(TAG, "downloadFile, onFail \uff1a errorCode : " + errorCode + " errorMsg : " + errorMsg);
                        // Error code 101 is handled like success: the archive already at zipPath
                        // is unzipped anyway, while every other code reports false straight away.
                        if (errorCode == 101) {
                            unzipEffect(zipPath, unzipDir, callback);
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }
                },
                new ProgressListener() {
                    @Override
                    public void onProgress(String url, long finished, long total) {
                        LogUtils.d(TAG, "downloadFile, onUpdate: progress = " + (int) (finished * 100.0 / total));
                    }
                }
        );

    }

    /**
     * The unzip blocks, so it runs on a background thread; its result is posted back to the main
     * thread so callbacks such as playEffect can show UI there.
     */
    private static void unzipEffect(final String zipPath, final String unzipPath, final DownloadCallback callback) {
        ResourceUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                final boolean extract = ZipUtils.unzip(zipPath, unzipPath);

                ResourceUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "unzipFile, extract = " + extract);
                        if (callback != null) {
                            callback.onResult(extract);
                        }
                    }
                });
            }
        });

    }


    public static void fetchGifts(String uid, final String reqUid, boolean force, final GiftsCallback callback) {
        // Seconds are used, so the 5 in the throttle check below means five seconds.
        long now = System.currentTimeMillis() / 1000;
        LogUtils.i(TAG, "get gifts, interval = " + (now - lastRequestTime) + ", force = " + force);

        // Example: last request at 100 and now 104 gives 4, so the call is skipped unless force is
        // true; a skipped call never invokes the callback.
        if ((now - lastRequestTime > 5) || force) {
            LogUtils.i(TAG, "get gifts, start request ");
            String url = UserManager.signUrlV1(String.format("/user/%s/source/gifts", uid));

            ChallengeServer.getApi().getSourceGifts(uid, reqUid, uid, url)
                    .enqueue(new ResponseCallback<BaseResponseModel<List<StrangerUser>>>() {
                        @Override
                        protected void onSuccess(BaseResponseModel<List<StrangerUser>> response) {
                            // Only here does ok come with data; onOtherCode and onFail both pass
                            // false and a null list.
                            if (callback != null) {
                                callback.onResult(true, response.data);
                            }
                        }

                        @Override
                        protected void onOtherCode(BaseResponseModel<List<StrangerUser>> response) {
                            if (callback != null) {
                                callback.onResult(false, null);
                            }
                        }

                        @Override
                        protected void onFail(int code, String msg) {
                            if (callback != null) {
                                callback.onResult(false, null);
                            }
                        }
                    });

            // The timestamp is set when the request is sent, not when it answers, so a request
            // that later fails still blocks others for five seconds.
            lastRequestTime = now;
        }
    }

    /**
     * Receives the fetchGifts result; giftUsers is null whenever ok is false.
     */
    public interface GiftsCallback {
        void onResult(boolean ok, List<StrangerUser> giftUsers);
    }

    /**
     * Receives the combined outcome of downloading and unzipping one gift effect.
     */
    public interface DownloadCallback {
        void onResult(boolean ok);
    }
}
