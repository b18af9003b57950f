/*
 * Background job that writes the GIF, registers it with the media store and reports the path to
 * the callback on the UI thread; a caught exception reports null instead.
 */
package com.cydelor.justshot.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.common.storage.MediaStorage;
import com.cydelor.common.utils.LogUtils;

class GifSaveTask implements Runnable {

    final GifEditControl editControl;
    final String path;
    final Bitmap bitmap;
    final long time;
    final Activity activity;
    final BaseEditControl.SaveCallback callback;

    GifSaveTask(GifEditControl editControl, String path, Bitmap bitmap, long time, Activity activity, BaseEditControl.SaveCallback callback) {
        this.editControl = editControl;
        this.path = path;
        this.bitmap = bitmap;
        this.time = time;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // With an empty path the callback gets null directly on the worker thread, not through
            // runOnUiThread.
            if (!TextUtils.isEmpty(path)) {
                editControl.generateGif(path, bitmap);
                // Registered before the result is posted, so the callback runs only once the file
                // is in the media store.
                MediaStorage.insertMedia(path, time, 0, 0L, null, activity.getContentResolver());
                activity.runOnUiThread(new UiResult(this));
            } else if (callback != null) {
                callback.onComplete(null);
            }
        } catch (Exception e) {
            LogUtils.logError("FATAL", "save gif error!!!");
            // Failures are reported as a null path on the UI thread.
            if (callback != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(null);
                    }
                });
            }
            e.printStackTrace();
        }
    }

    static class UiResult implements Runnable {

        private final GifSaveTask task;

        UiResult(GifSaveTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Only a non-empty path is reported; otherwise the callback is not called here.
            if (!TextUtils.isEmpty(task.path)) {
                if (task.callback != null) {
                    task.callback.onComplete(task.path);
                }
            }
        }

    }

}
