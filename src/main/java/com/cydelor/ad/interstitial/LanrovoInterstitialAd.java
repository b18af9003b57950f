/*
 * Loads interstitial ad info for one placement from a local cache or the ad server and downloads
 * the ad's video. load first takes cached info still within its validity limit; otherwise it
 * requests the server and, for code 200, reports onLoaded, caches the info and starts the
 * download. The archive is saved beside the output directory, which is deleted and refilled by 7z
 * extraction; the single extracted file is then renamed after the ad title and its path saved.
 * adInfo and the three path fields are shared between load, the download listener and the unzip
 * listener, and show only reports onShow while adInfo is set.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.ad.server.LanrovoInterstitialAdInfo;
import com.cydelor.ad.util.AdLog;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.download.DownloadListener;
import com.cydelor.common.network.download.DownloadManager;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.SevenZUtils;

import java.io.File;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanrovoInterstitialAd extends BaseInterstitialAd {

    /**
     * Non-null means loaded; isLoaded, show and the unzip rename check it, and clear and every
     * load failure set it to null.
     */
    private LanrovoInterstitialAdInfo adInfo;
    /**
     * Name of the extraction directory under the app's files directory, and the base name of the
     * downloaded archive.
     */
    private final String cacheName = "video_ad";
    /**
     * Kept in fields because the download and unzip listeners read them after downloadVideo
     * returns; each download overwrites them.
     */
    String outputPath;
    String fileSuffix;
    String outputFilePath;

    public LanrovoInterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void load() {
        // loadCache sets adInfo only on a valid hit, so a hit ends load here with onLoaded and no
        // request or new download.
        boolean cacheLoad = loadCache(context, placementId);
        if (cacheLoad) {
            AdLog.debug("%s Ufo Interstitial Ad cache hit!", placementId);
            if (adInfo != null) {
                AdLog.debug("%s Ufo Interstitial Ad cache: " + adInfo.toString(), placementId);
                listener.onLoaded();
                return;
            }
        }

        // The request sends the placement and the device's default language code.
        com.cydelor.ad.server.AdServerClient
                .getRetrofit()
                .create(com.cydelor.ad.server.AdService.class)
                .getInterstitialAd(placementId, Locale.getDefault().getLanguage())
                .enqueue(
                        new Callback<BaseModel<LanrovoInterstitialAdInfo>>() {
                            @Override
                            public void onResponse(
                                    Call<BaseModel<LanrovoInterstitialAdInfo>> call,
                                    Response<BaseModel<LanrovoInterstitialAdInfo>> resp) {
                                // Three failures are reported: an unsuccessful response or empty
                                // body as code 1 no fill, missing data with the server's code, and
                                // a code other than 200 with the server's message; each clears
                                // adInfo so isLoaded stays false.
                                if (resp.isSuccessful() && resp.body() != null) {
                                    BaseModel<LanrovoInterstitialAdInfo> result = resp.body();
                                    adInfo = result.data;
                                    if (adInfo != null) {
                                        AdLog.debug(
                                                "%s Ufo Interstitial Ad loaded: "
                                                        + adInfo.toString(),
                                                placementId);
                                        if (result.code == 200) {
                                            // onLoaded is sent before the info is cached and the
                                            // video fetched, so a failed download does not undo
                                            // the load.
                                            listener.onLoaded();
                                            com.cydelor.ad.util.AdCacheUtils.saveAdInfo(
                                                    context, adInfo, placementId);
                                            downloadVideo(adInfo.videoLink);
                                        } else {
                                            listener.onFailed(
                                                    "Request Ufo Interstitial Ad failed,"
                                                            + "code: "
                                                            + result.code
                                                            + ","
                                                            + "message: "
                                                            + result.message);
                                            adInfo = null;
                                        }
                                    } else {
                                        listener.onFailed(
                                                "Request Ufo Interstitial Ad failed,"
                                                        + "code: "
                                                        + result.code
                                                        + ","
                                                        + "message: "
                                                        + "AdInfo error");
                                        adInfo = null;
                                    }
                                } else {
                                    listener.onFailed(
                                            "Request Ufo Interstitial Ad failed,"
                                                    + "code: 1,"
                                                    + "message: No fill.");
                                    adInfo = null;
                                }
                            }

                            @Override
                            public void onFailure(
                                    Call<BaseModel<LanrovoInterstitialAdInfo>> call, Throwable t) {
                                // Network or conversion failures are reported the same way as an
                                // empty response.
                                AdLog.debug("Ufo Interstitial Ad load fail 1");
                                AdLog.debug("Ufo Interstitial Ad load failed:" + t.getMessage());
                                listener.onFailed(
                                        "Request Ufo Interstitial Ad failed,"
                                                + "code: 1,"
                                                + "message: No fill.");
                                adInfo = null;
                            }
                        });
    }

    /**
     * Both a stored entry and isCacheValid with the limit 12 * 60 * 60 (43200) are needed;
     * otherwise adInfo is left unchanged and false is returned.
     */
    private boolean loadCache(Context context, String placementId) {
        LanrovoInterstitialAdInfo cache =
                com.cydelor.ad.util.AdCacheUtils.getCachedAdInfo(context, placementId);
        if (cache != null) {
            if (com.cydelor.ad.util.AdCacheUtils.isCacheValid(context, placementId, 12 * 60 * 60)) {
                adInfo = cache;
                return true;
            }
        }
        return false;
    }

    @Override
    public void clear() {
        adInfo = null;
    }

    @Override
    public boolean show() {
        // Shows nothing itself: when loaded it only reports onShow and returns true, else it
        // returns false.
        if (isLoaded()) {
            listener.onShow();
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        return adInfo != null;
    }

    public LanrovoInterstitialAdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Renames only when the directory holds exactly one file, keeping its extension from the last
     * dot: for "clip.mp4" and title "Summer" the result is "<dir>/Summer.mp4". Any exception,
     * including one from a name without a dot, is printed and swallowed, so nothing is renamed.
     */
    private void renameToTitle(String path, String name) {
        try {
            if (null != path && !"".equals(path)) {
                File filePath = new File(path);
                if (filePath == null || !filePath.exists()) {
                    return;
                }
                File[] files = filePath.listFiles();
                if (files != null && files.length == 1) {

                    String webpFileName = files[0].getName();
                    AdLog.verbose("file name: " + webpFileName);
                    String webpFileName_final =
                            webpFileName.substring(webpFileName.lastIndexOf("."));
                    File changeFile =
                            new File(
                                    path + File.separator + name + webpFileName_final);
                    AdLog.verbose("new file name: " + changeFile.getPath());
                    AdLog.verbose("new file name: " + changeFile.getAbsolutePath());
                    // The new path must stay inside the directory after canonicalisation; a title
                    // whose separators or ".." segments lead out of it is not used.
                    String basePath = filePath.getCanonicalPath() + File.separator;
                    if (!changeFile.getCanonicalPath().startsWith(basePath)) {
                        return;
                    }
                    if (files[0].renameTo(changeFile)) {
                        com.cydelor.ad.util.AdCacheUtils.saveVideoPath(context, changeFile.getPath());
                    }
                    AdLog.verbose("file name: " + files[0].getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a URL ending "a.7z" gives fileSuffix ".7z", outputPath "<filesDir>/video_ad" and
     * outputFilePath "<filesDir>/video_ad.7z". The suffix starts at the last dot of the URL's last
     * path segment. A URL that is empty or whose last path segment has no dot starts no download.
     */
    private void downloadVideo(String m_url) {
        if (adInfo != null) {
            if (!TextUtils.isEmpty(m_url) && m_url.contains(".")) {
                String fileName = Uri.parse(m_url).getLastPathSegment();
                if (fileName == null || !fileName.contains(".")) return;
                fileSuffix = fileName.substring(fileName.lastIndexOf("."));
                outputPath = getOutputDir();
                outputFilePath = outputPath + fileSuffix;
                // On success the old extraction directory is deleted, not the archive, which sits
                // at outputPath plus the suffix; only a suffix ending in the 7z type is extracted,
                // so other files are kept but no video path is saved. A failed download goes to
                // the unzip failure path.
                DownloadManager.download(m_url, outputFilePath, new DownloadListener() {
                    @Override
                    public void onSuccess(String path) {
                        AdLog.debug("download success " + path);
                        AdLog.debug("download success realOutPath:" + outputPath);
                        if (!TextUtils.isEmpty(fileSuffix)) {
                            // 解压过程
                            FileUtils.deleteFile(outputPath);
                            if (fileSuffix.endsWith(SevenZUtils.ZipType.SEVEN_Z.getType())) {
                                SevenZUtils.unzip(
                                        outputFilePath, outputPath + "/", unzipCallback);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String path, int errorCode,String errorMessage) {
                            unzipCallback.onFailure(path, errorMessage);
                    }
                });
            }
        }
    }

    /**
     * One listener serves every extraction and reads the current outputPath and adInfo when it
     * runs; if adInfo was cleared meanwhile, the file is not renamed and no path is saved.
     */
    private FileUtils.UnzipListener unzipCallback = new FileUtils.UnzipListener() {
        @Override
        public void onSuccess(String outputDir) {
            AdLog.debug("Seven unzip success " + outputDir);
            if (adInfo != null) renameToTitle(outputPath, adInfo.adTitle);
        }

        @Override
        public void onFailure(String outputDir, String errorMsg) {
            AdLog.debug("Seven unzip fail " + outputDir + " " + errorMsg);
            // An empty video path is recorded in place of any earlier one.
            com.cydelor.ad.util.AdCacheUtils.saveVideoPath(context, "");
        }
    };

    /**
     * Example: a files directory "/data/files" gives "/data/files/video_ad".
     */
    private String getOutputDir() {
        String outputDir = context.getFilesDir().getAbsolutePath() + File.separator;
        outputDir += cacheName;
        return outputDir;
    }
}
