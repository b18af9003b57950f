/*
 * Singleton holding a percentage progress value for the cleaning UI and moving it over time. init
 * seeds it at random in 50..59, then on a pool thread replaces it with the used-memory ratio when
 * that is above 50%. show opens a CleanDialog whose startClean calls refresh, which kills
 * background apps and drops progress to 25..34; a 15-second tick then adds one per tick until it
 * reaches 50, where the tick reads memory and stops. pause and resume stop and restart the tick,
 * adding one point per full 15 seconds paused.
 */
package com.cydelor.plugin.clean;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydelor.plugin.clean.memory.ProcessKiller;
import com.cydelor.plugin.clean.memory.RapidClickChecker;
import com.cydelor.plugin.clean.view.CleanView;

import java.util.Random;

public class CleanManager {
    private CleanListener listener;
    private Random random = new Random();
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, i.e.
     * the first caller of getInstance; that thread needs a Looper, and all posted tasks run on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * 0 means not paused; otherwise the wall-clock millisecond time of the first pause call.
     */
    private long pauseTime;
    private Object lock = new Object();
    private int progress;
    private Context appContext;
    private CleanDialog dialog;

    public interface CleanListener {
        void onProgress(int progress);

        void onDismissed();
    }

    private static class InstanceHolder {
        private static final CleanManager instance = new CleanManager();
    }

    public static CleanManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        if (!isSupported()) {
            return;
        }
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        randomizeProgress();
        // The first memory read runs on a pool thread, and that task then schedules the tick.
        TaskExecutor.getInstance().execute(checkTask);
    }

    public void setListener(CleanListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            updateProgressFromMemory();
            scheduleTick();
        }
    };

    private Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    };


    public void show(Activity activity) {
        // A call within 500 ms of the previous one is ignored.
        if (RapidClickChecker.isRapidClick() || !isSupported()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CleanDialog(activity);
        dialog.setFinishListener(new CleanView.OnFinishListener() {
            @Override
            public void onFinish() {
                CleanManager.getInstance().refreshProgress();
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        dialog.startClean();
    }

    void refresh(Context context) {
        ProcessKiller.getInstance().killBackgroundApps(context);

        // Inside 25..35 the value drops by 0..4 and is clamped at 25, e.g. 27 minus 4 gives 23,
        // raised to 25; anywhere else it is set to 25..34.
        if (progress >= 25 && progress <= 35) {
            progress -= random.nextInt(5);
            if (progress < 25) {
                progress = 25;
            }
        } else {
            progress = random.nextInt(10) + 25;
        }

        // Clears the pause marker so a later resume does not add paused time.
        this.pauseTime = 0;
        scheduleTick();
    }

    private void scheduleTick() {
        // Removing first keeps at most one pending tick.
        handler.removeCallbacks(periodicTask);
        handler.postDelayed(periodicTask, 15 * 1000);
    }

    private void randomizeProgress() {
        progress = random.nextInt(10) + 50;
    }

    private Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                // Below 50 the value climbs one per tick, so from 25 it reaches 50 after 25 ticks,
                // about 6 minutes 15 seconds.
                if (progress >= 50) {
                    updateProgressFromMemory();
                } else {
                    progress++;
                }
                if (listener != null) {
                    handler.post(notifyTask);
                }
            }
            // Ticking stops once progress reaches 50; refresh or resume restarts it.
            if (progress < 50) {
                scheduleTick();
            }
        }
    };

    private void updateProgressFromMemory() {
        // Below 50, or before init stores a context, progress is left alone, so the climb after
        // refresh is not overwritten.
        if (appContext != null && progress >= 50) {
            int currentProgress = (int) (MemoryMonitor.getInstance().getUsedRatio(appContext) * 100);
            Log.e("MemoryManager", "true memory is current=" + currentProgress);
            // The measured ratio is used only above 50; a ratio of 0.42 gives 42, which is
            // replaced by a random 50..59.
            if (currentProgress > 50) {
                this.progress = currentProgress;
            } else {
                progress = random.nextInt(10) + 50;
            }
        }
    }

    public void refreshProgress() {
        if (!isSupported()) {
            return;
        }
        updateProgressFromMemory();

        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    public void pause() {
        if (!isSupported()) {
            return;
        }
        if (handler != null) {
            handler.removeCallbacks(periodicTask);
        }
        // Only the first pause records a time, so repeated pauses do not shorten the measured gap.
        if (pauseTime == 0) {
            pauseTime = System.currentTimeMillis();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void resume() {
        if (!isSupported()) {
            return;
        }
        if (pauseTime != 0) {
            long delta = System.currentTimeMillis() - pauseTime;
            // Adds one point per whole 15 s paused: 40 s gives 40000 / 15000 = 2; gaps of 15 s or
            // less add nothing.
            if (delta > 15 * 1000) {
                this.progress += (delta / (15 * 1000));
            }
            pauseTime = 0;
        }
        updateProgressFromMemory();

        if (listener != null) {
            listener.onProgress(progress);
        }
        scheduleTick();
    }

    /**
     * init, show, refreshProgress, pause and resume all return early below API 16.
     */
    private boolean isSupported() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public int getProgress() {
        return progress;
    }
}
