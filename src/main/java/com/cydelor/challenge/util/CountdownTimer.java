/*
 * A process-wide singleton that counts down whole seconds on the main thread. start() stores the
 * count and posts one shared Runnable with a one-second delay. Each run of that Runnable
 * decrements the count, passes the new value to every registered listener in registration order,
 * and posts itself again while the count is still above zero. The count, the listener list and the
 * Runnable are shared by all callers.
 */
package com.cydelor.challenge.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Use <code>Handler</code> to countdown seconds
 *
 */
public class CountdownTimer {

    /**
     * volatile so that the double-checked locking in getInstance() sees a fully constructed
     * instance.
     */
    private static volatile CountdownTimer instance;

    /**
     * Countdown seconds;
     */
    private long remainingSeconds;

    private Handler handler;
    private List<TickListener> listeners = new ArrayList<>();

    private Runnable tickTask;

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls cheap, and the second
     * test inside the lock stops two threads from each creating an instance.
     */
    public static CountdownTimer getInstance() {
        if (instance == null) {
            synchronized (CountdownTimer.class) {
                if (instance == null)
                    instance = new CountdownTimer();
            }
        }
        return instance;
    }

    private CountdownTimer() {
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    public void removeListener(TickListener listener) {
        if (listener != null) {
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
    }

    /**
     * Calling start again replaces the count and cancels the pending post before posting anew, so
     * only one tick chain is ever queued. Example: start(3) gives ticks of 2, 1 and 0 at
     * one-second intervals, then stops.
     */
    public void start(long seconds) {
        this.remainingSeconds = seconds;

        if (tickTask == null) {
            tickTask = createTickTask();
        } else {
            getHandler().removeCallbacks(tickTask);
        }

        // The first tick comes one second after start, not at once.
        getHandler().postDelayed(tickTask, 1000);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void addListener(TickListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    private Runnable createTickTask() {
        if (tickTask == null) {
            tickTask = new TimerTask() {
                @Override
                public void run() {
                    // The decrement happens before listeners are told, so start(0) reports -1
                    // after one second and then stops, because -1 is not above zero.
                    remainingSeconds--;
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onTick(remainingSeconds);
                    }
                    if (remainingSeconds > 0)
                        getHandler().postDelayed(this, 1000);
                }
            };
        }
        return tickTask;
    }

    private Handler getHandler() {
        if (handler == null) {
            // Bound to the main looper, so ticks and listener callbacks run on the UI thread
            // whatever thread called start().
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Listens for tick event
     */
    public interface TickListener {
        /**
         * Called once every second
         *
         * @param remainingSeconds count down for seconds;
         */
        void onTick(long remainingSeconds);
    }

}
