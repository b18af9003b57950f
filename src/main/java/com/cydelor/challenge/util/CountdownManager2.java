/*
 * Keeps one countdown for the whole process, shared through a lazily created singleton.
 * setRemaining loads a value and, if no tick is running, starts a main-thread task that lowers it
 * by one each second and passes it to every listener, floored at 0. When the count reaches exactly
 * zero, the task clears the current user's subscription type and sync times and then resyncs the
 * subscription using the context stored by attach. clear drops all listeners and stops the task,
 * so a later setRemaining starts it again.
 */
package com.cydelor.challenge.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.challenge.config.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CountdownManager2 {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CountdownManager2 instance;

    /**
     * A weak reference to the application context, so the singleton does not hold an Activity;
     * attach replaces it only when it is empty or has been collected.
     */
    private WeakReference<Context> contextRef;

    private Handler handler;

    private Runnable tickTask;

    private long remaining;

    private int state = 0;

    private List<CountdownListener> listeners = new ArrayList<>();

    private CountdownManager2() {
    }

    public static CountdownManager2 getInstance() {
        if (instance == null) {
            synchronized (CountdownManager2.class) {
                if (instance == null) {
                    instance = new CountdownManager2();
                }
            }
        }
        return instance;
    }

    public void attach(Context context) {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }
    }

    /**
     * Returns null if attach was never called or the context has been collected.
     */
    private Context getContext() {
        return contextRef != null && contextRef.get() != null ? contextRef.get() : null;
    }

    public long getRemaining() {
        return remaining;
    }

    /**
     * A tick already running keeps its schedule and reads the new value on its next run, so
     * repeated calls do not stack ticks.
     */
    public void setRemaining(long remaining) {
        this.remaining = remaining;
        scheduleTick();
    }

    public void setState(int state) {
        if (this.state != state) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStateChanged(this.state);
            }
        }
        this.state = state;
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
                    remaining -= 1;
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onTick(Math.max(remaining, 0));
                    }
                    // Runs only when the count lands exactly on zero. It resets the sync times and
                    // the subscription type, then rechecks the subscription with the stored context.
                    if (remaining == 0) {
                        UserManager.getInstance().getCurrentUser().subType = 0;
                        UserManager.getInstance().lastRefreshTime = 0;
                        UserManager.getInstance().lastFriendSyncTime = 0;
                        setState(0);
                        SubscriptionSync.syncSubscription(getContext());
                    }
                    getHandler().postDelayed(this, 1000);
                }
            };
        }
        return tickTask;
    }

    /**
     * Bound to the main looper, so ticks and listener calls run on the UI thread.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public void addListener(CountdownListener listener) {
        if (listener != null)
            this.listeners.add(listener);
    }

    public void removeListener(CountdownListener listener) {
        if(listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void clear() {
        listeners.clear();
        if (tickTask != null) {
            getHandler().removeCallbacks(tickTask);
            tickTask = null;
        }
    }

    public interface CountdownListener {

        void onTick(long millis);

        void onStateChanged(int state);
    }
}
