/*
 * Runs a task on a new thread while a non-cancelable progress dialog covers the activity. Showing
 * and hiding are both posted to the UI thread and skipped if the activity is invalid. The hide is
 * queued only after execute() returns, and the thread is returned so callers can join it.
 */
package com.cydelor.justshot.advanceedit.util;

import android.app.Activity;
import android.app.Dialog;

import com.cydelor.util.DeviceUtils;

import sweetsnap.lite.snapchat.R;

public class ProgressTaskRunner {
    public static Thread runWithProgress(Activity activity, Task task) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.adedit_camera_panel_progress);
        dialog.setCancelable(false);

        // Posting the show lets this be called from any thread; the task may start before the
        // dialog appears.
        activity.runOnUiThread(() -> showProgress(activity, dialog));
        final Thread t = new Thread(() -> executeTask(task, activity, dialog));
        t.start();
        return t;
    }

    private static void showProgress(Activity activity, Dialog dialog) {
        if(DeviceUtils.isActivityInvalid(activity)){
            return;
        }
        dialog.show();
    }

    private static void hideProgress(Activity activity, Dialog dialog) {
        if(DeviceUtils.isActivityInvalid(activity)){
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void executeTask(Task task, Activity activity, Dialog dialog) {
        task.execute();
        activity.runOnUiThread(() -> hideProgress(activity, dialog));
    }

    public interface Task {
        void execute();
    }
}
