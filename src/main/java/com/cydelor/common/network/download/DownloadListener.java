package com.cydelor.common.network.download;

/**
 * Told how a download ended. A failure arrives through onFailure, which by default hands it to
 * onFail, so a listener overrides whichever of the two it uses.
 */
public interface DownloadListener {
    void onSuccess(String path);

    default void onFailure(String path, int errorCode, String errorMessage) {
        onFail(path, errorCode, errorMessage);
    }

    default void onFail(String path, int errorCode, String errorMessage) {
    }
}
