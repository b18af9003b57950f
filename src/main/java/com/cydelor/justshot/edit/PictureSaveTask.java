/*
 * Background job that copies the edit's source file to the chosen photo path, registers the copy
 * with the media store and posts the path to the callback on the UI thread. On a caught exception
 * it posts a null result and sends an analytics event with the error message, the cause if present
 * and the target path.
 */
package com.cydelor.justshot.edit;

import android.app.Activity;
import android.text.TextUtils;

import com.cydelor.analytics.Analytics;
import com.cydelor.common.storage.MediaStorage;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.resource.SettingsHelper;

import java.util.HashMap;

class PictureSaveTask implements Runnable {

    final String path;
    final PictureEditControl editControl;
    final long time;
    final Activity activity;
    final BaseEditControl.SaveCallback callback;

    PictureSaveTask(PictureEditControl editControl, final String path, final long time, final Activity activity, final BaseEditControl.SaveCallback callback) {
        this.editControl = editControl;
        this.path = path;
        this.time = time;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (!TextUtils.isEmpty(path)) {
                // filePath is read from the control when the task runs, not when it was created.
                SettingsHelper.copyFile(editControl.filePath, path);
                MediaStorage.insertMedia(path, time, 0, 0L, null, activity.getContentResolver());
                activity.runOnUiThread(new UiResult(this));
            } else if (callback != null) {
                callback.onComplete(null);
            }
        } catch (Exception e) {
            LogUtils.logError("PicEditControl", "保存图片出错!!!");
            if (callback != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(null);
                    }
                });
            }

            HashMap<String, String> data = new HashMap<>();
            data.put("error_msg", e.getMessage());
            Throwable cause = e.getCause();
            // The cause is recorded only when present, so the key is absent otherwise.
            if (cause != null) {
                data.put("error_cause", cause.toString());
            }
            data.put("error_path", path);
            Analytics.trackEvent(activity.getApplicationContext(),
                    "error_edit_savePhoto_click", data);
            e.printStackTrace();
        }
    }

    static class UiResult implements Runnable {

        private final PictureSaveTask task;

        UiResult(PictureSaveTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Reports only a non-empty path; the null-path cases are handled in run.
            if (!TextUtils.isEmpty(task.path)) {
                if (task.callback != null) {
                    task.callback.onComplete(task.path);
                }
            }
        }

    }

}
