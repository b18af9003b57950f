/*
 * Forwards the result of unpacking a downloaded sticker archive to StickerManager, using the URL
 * and caller listener held by the owning StickerDownloadCallback.
 */
package com.cydelor.justshot.manager;

import com.cydelor.common.utils.FileUtils;

class ExtractCallback implements FileUtils.UnzipListener {

    final StickerDownloadCallback downloadCallback;

    ExtractCallback(StickerDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void onFail(String msg, String url) {
        // Failure is reported under the download URL with code 100; the extractor's msg and url
        // fill the outPath and message arguments.
        downloadCallback.stickerManager.onDownloadFailed(downloadCallback.url, msg, 100, url, downloadCallback.callback);
    }

    @Override
    public void onSuccess(String outPath) {
        downloadCallback.stickerManager.onDownloadSuccess(downloadCallback.url, outPath, downloadCallback.callback);
    }
}
