/*
 * Handles the outcome of one sticker archive download and unpacks the archive into the sticker
 * folder. After a successful download it checks free storage. It then extracts with the 7z
 * extractor or the zip unpacker, chosen by the file name's extension. ExtractCallback reads this
 * object's fields to report the extraction result back to StickerManager. Download failures go
 * straight to StickerManager.onDownloadFailed.
 */
package com.cydelor.justshot.manager;

import android.text.TextUtils;

import com.cydelor.common.network.download.DownloadListener;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.SevenZUtils;
import com.cydelor.stickersdk.util.StorageUtil;

class StickerDownloadCallback implements DownloadListener {

    final String folder;
    final String fileName;
    /**
     * Full path of the downloaded archive, built by StickerManager from the output folder and file
     * name.
     */
    final String outPath;
    /**
     * The resolved download URL; it keys the recorded start time and is what StickerListeners are
     * matched against.
     */
    final String url;
    private FileUtils.UnzipListener unzipCallback;

    final StickerManager stickerManager;
    final DownloadListener callback;

    StickerDownloadCallback(StickerManager stickerManager, String folder, String fileName, String outPath, String url, DownloadListener callback) {
        this.stickerManager = stickerManager;
        this.folder = folder;
        this.fileName = fileName;
        this.outPath = outPath;
        this.url = url;
        this.callback = callback;
        // Created once here so the extractor reports back with this download's URL and caller
        // listener.
        this.unzipCallback = new ExtractCallback(this);
    }

    @Override
    public void onFail(String msg, int errorCode, String error) {
        // The URL fills both the downPath and outPath arguments; msg is not forwarded.
        stickerManager.onDownloadFailed(url, url, errorCode, error, callback);
    }

    @Override
    public void onSuccess(String savedPath) {
        LogUtil.logDebug("StickerManager", "download success realOutPath:" + folder);

        // Not enough free storage to unpack the archive
        if (StorageUtil.getAvailableStorage() < 10) {
            // Low storage is reported with code 100 and an empty message, and nothing is
            // extracted.
            stickerManager.onDownloadFailed(url, url, 100, "", callback);

        } else {
            // With an empty fileName nothing is extracted and no callback fires, so neither
            // success nor failure is reported.
            if (!TextUtils.isEmpty(fileName)) {
                // Any name not ending in the 7z type's suffix is handed to the zip unpacker.
                if (fileName.endsWith(SevenZUtils.ZipType.SEVEN_Z.getType())) {
                    SevenZUtils.extract(outPath, folder + "/", unzipCallback);

                } else {
                    StorageUtil.unzip(outPath, folder + "/", unzipCallback);
                }
            }
        }
    }
}
