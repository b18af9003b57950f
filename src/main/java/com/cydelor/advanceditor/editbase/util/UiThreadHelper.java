package com.cydelor.advanceditor.editbase.util;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an editor's work off the main thread, one job after another in the order given; a job whose
 * screen has finished before its turn is dropped. The jobs post their results through the handler.
 */
public final class UiThreadHelper {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private UiThreadHelper() {
    }

    public static void execute(Activity activity, Runnable job, Handler resultHandler) {
        WORKER.execute(() -> {
            if (!activity.isFinishing()) {
                job.run();
            }
        });
    }
}
