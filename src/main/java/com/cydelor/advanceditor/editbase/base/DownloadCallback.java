package com.cydelor.advanceditor.editbase.base;

/** Progress of a resource download; isCanceled lets the caller stop it. */
public interface DownloadCallback {
    void onDownloadStart();

    void onDownloadProgress(int progress);

    void onDownloadSucceed();

    void onDownloadFailed(String error);

    boolean isCanceled();
}
