package com.cydelor.justshot.template.http.interfaces;

/** Progress and outcome of one template file download. */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    /** The downloaded (and unpacked) file is at path. */
    void onFinish(String path);

    void onFailure(String error);

    /** An error while transferring; reported as a failure unless overridden. */
    default void onError(String error) {
        onFailure(error);
    }

    /** The server could not be reached; reported as a failure unless overridden. */
    default void onConnectFailed(String message) {
        onFailure(message);
    }

    /** A note from the downloader that needs no action. */
    default void onMessage(String message) {
    }
}
