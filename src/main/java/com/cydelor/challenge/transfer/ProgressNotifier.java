/*
 * Runs on the main thread to deliver a download update, reading bytesRead when it runs, possibly
 * later than posted.
 */
package com.cydelor.challenge.transfer;

class ProgressNotifier implements Runnable {
    final ProgressSource progressSource;

    ProgressNotifier(ProgressSource progressSource) {
        this.progressSource = progressSource;
    }

    public void run() {
        this.progressSource.responseBody.callback.onProgress(this.progressSource.responseBody.url, this.progressSource.bytesRead, this.progressSource.responseBody.contentLength());
    }
}
