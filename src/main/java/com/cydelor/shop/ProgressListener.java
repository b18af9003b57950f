package com.cydelor.shop;

/** Hears a shop download; asked whether it still wants it. */
public interface ProgressListener {
    boolean isCancelled();

    void onStart();

    void onProgress(int progress);

    void onSuccess();

    void onFailed(String message);
}
