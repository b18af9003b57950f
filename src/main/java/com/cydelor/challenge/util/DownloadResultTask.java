/*
 * Delivers a download outcome to the task's callback: success with the local file's absolute path
 * when a file exists, otherwise failure with the task's original URL.
 */
package com.cydelor.challenge.util;

import java.io.File;

class DownloadResultTask implements Runnable {

    final DownloadTask task;
    final File file;

    DownloadResultTask(DownloadTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            if (file != null) {
                task.callback.onResult(true, file.getAbsolutePath());
            } else {
                task.callback.onResult(false, task.url);
            }
        }
    }
}
