package com.cydelor.common.network.download;

/** Told the bytes received so far and the total (-1 when the server gives none). */
public interface ProgressListener {
    void onProgress(String url, long finished, long total);
}
