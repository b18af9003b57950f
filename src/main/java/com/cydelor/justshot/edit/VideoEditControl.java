/*
 * Saves an edited video with the chosen music treatment. save and saveToPath record a start time,
 * build a timestamped output path and start a worker task that writes to outputPath; the task and
 * its callbacks report through notifyResult. A null or empty outputPath at that point means
 * failure, so workers clear it before notifying. notifyResult registers a successful file,
 * broadcasts a media scan and hands the path or null to the callback on the UI thread.
 */
package com.cydelor.justshot.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.analytics.Analytics;
import com.cydelor.common.utils.MediaUtils;
import com.cydelor.resource.SettingsHelper;

import java.io.File;
import java.util.HashMap;

public class VideoEditControl extends BaseEditControl {

    private long startTime = 0;
    private String inputPath = null;
    /**
     * Shared with the save tasks, which read it as the destination and set it to null to signal
     * failure.
     */
    String outputPath = "";

    public VideoEditControl() {
    }

    final void notifyResult(final Activity activity, final SaveCallback callback) {
        if (!TextUtils.isEmpty(outputPath)) {
            try {
                // An IllegalArgumentException here is only printed; the scan broadcast and
                // callback still run.
                MediaUtils.insertMedia(outputPath, startTime, 0, 0L, null, activity.getContentResolver());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // outputPath is read when the UI runnable executes, so its value at that moment
                // decides success or failure.
                if (!TextUtils.isEmpty(outputPath)) {
                    // 录入Gallery
                    final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(outputPath)));
                    activity.sendBroadcast(intent);
                    if (callback != null) {
                        callback.onComplete(outputPath);
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                }
            }
        });
    }

    @Override
    public void save(final Activity activity, final SaveCallback callback) {
        saving = true;

        startTime = System.currentTimeMillis();
        // 启动一个任务
        outputPath = SettingsHelper.buildVideoPath(startTime);
        try {
            new Thread(new VideoSaveTask(this, activity, callback), "VideoEditSaveThread").start();
        } catch (Exception e) {
            // If the thread cannot be started, the caller still gets a null result.
            outputPath = null;
            notifyResult(activity, callback);
            e.printStackTrace();

            HashMap<String, String> data = new HashMap<>();
            data.put("error_msg", e.getMessage());
            Throwable cause = e.getCause();
            if (cause != null) {
                data.put("error_cause", cause.toString());
            }
            data.put("error_path", outputPath);
            Analytics.trackEvent(activity.getApplicationContext(),
                    "error_edit_saveVideo_click", data);
        }
    }

    @Override
    public void saveToPath(String inputPath, final Activity activity, final SaveCallback callback) {
        // Kept so deleteFile can also remove the input file after this save.
        this.inputPath = inputPath;
        saving = true;

        startTime = System.currentTimeMillis();
        // 启动一个任务
        outputPath = SettingsHelper.buildVideoPath(startTime);
        try {
            new Thread(new VideoFileSaveTask(this, inputPath, activity, callback), "VideoEditSaveThread").start();
        } catch (Exception e) {
            outputPath = null;
            notifyResult(activity, callback);
            e.printStackTrace();

            HashMap<String, String> data = new HashMap<>();
            data.put("error_msg", e.getMessage());
            Throwable cause = e.getCause();
            if (cause != null) {
                data.put("error_cause", cause.toString());
            }
            data.put("error_path", outputPath);
            Analytics.trackEvent(activity.getApplicationContext(),
                    "error_edit_saveVideo_click", data);
        }
    }

    @Override
    public void deleteFile() {
        super.deleteFile();

        // The input file from saveToPath is deleted after the source file; File.delete returns
        // false rather than throwing when the file is absent.
        if (!TextUtils.isEmpty(inputPath)) {
            File inputFile = new File(inputPath);
            inputFile.delete();
        }
    }
}
