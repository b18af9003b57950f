/*
 * A singleton that keeps named counters in seconds, all ticking down together on the main thread.
 * setCounter stores a value and, on its first call only, starts a Runnable that posts itself every
 * second. Each run decrements every positive counter, stores it back, and reports every counter,
 * including those already at zero, to each listener. Once started, the task keeps posting itself
 * for the life of the process.
 */
package com.cydelor.challenge.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class MultiCountdown {
    private static volatile MultiCountdown instance;

    /**
     * Names are never removed, so a counter stays at zero and is still reported on every tick.
     */
    private HashMap<String, Long> counters;

    private Handler handler;
    private List<CounterListener> listeners = new ArrayList<>();

    private Runnable tickTask;

    public static MultiCountdown getInstance() {
        if (instance == null) {
            synchronized (MultiCountdown.class) {
                if (instance == null)
                    instance = new MultiCountdown();
            }
        }
        return instance;
    }

    private MultiCountdown() {
        counters = new HashMap<>();
    }

    /**
     * An unknown name reads as 0.
     */
    public long getCounter(String name) {
        Long counter = this.counters.get(name);
        if (counter == null) {
            counter = 0L;
        }
        return counter;
    }

    /**
     * Setting a name replaces its value. Because tickTask stays non-null once created, only the
     * first call starts the ticking.
     */
    public void setCounter(String name, long counter) {
        this.counters.put(name, counter);
        scheduleTick();
    }

    public void removeListener(CounterListener listener) {
        if (listener != null) {
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
    }

    public void addListener(CounterListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    private void scheduleTick() {
        if (tickTask == null) {
            tickTask = createTickTask();
            getHandler().postDelayed(tickTask, 1000);
        }
    }

    private Runnable createTickTask() {
        if (tickTask == null) {
            tickTask = new TimerTask() {
                @Override
                public void run() {
                    for (Map.Entry<String, Long> entry : counters.entrySet()) {
                        String key = entry.getKey();
                        long value = entry.getValue();

                        // Counters stop at zero: 2, then 1, then 0, then 0.
                        if (value > 0) {
                            value--;
                        }

                        // Writes to an existing key do not change the map's structure, so the
                        // iteration continues.
                        counters.put(key, value);

                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onCounterTick(key, value);
                        }
                    }
                    // Posted again whatever the counter values are, so ticks go on even after
                    // every counter reaches zero.
                    getHandler().postDelayed(this, 1000);
                }
            };
        }
        return tickTask;
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Listens for tick event
     */
    public interface CounterListener {
        void onCounterTick(String name, long counter);
    }
}
