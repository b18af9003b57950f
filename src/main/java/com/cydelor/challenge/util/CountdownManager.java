/*
 * A process-wide one-second countdown that runs on the main thread and reports to registered
 * listeners. setRemaining loads the count and, on first use only, posts a self-reposting tick task
 * to a main-looper Handler; later calls just overwrite remaining. Each tick lowers remaining by
 * one and passes it to onTick, clamped at zero. When it lands exactly on zero, the current user's
 * subscription fields are reset, the state drops to 0 and a subscription sync starts with the
 * context stored through setContext.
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

public class CountdownManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CountdownManager instance;
    private List<CountdownListener> listeners;
    private int state;
    private long remaining;
    private WeakReference<Context> contextRef;
    private Handler handler;
    private Runnable tickTask;

    private CountdownManager() {
        state = 0;
        listeners = new ArrayList<>();
    }

    public static CountdownManager getInstance() {
        if (instance == null) {
            synchronized (CountdownManager.class) {
                if (instance == null) {
                    instance = new CountdownManager();
                }
            }
        }
        return instance;
    }

    private Runnable createTickTask() {
        if (tickTask == null) {
            // A TimerTask used only as a Runnable: it is posted to the Handler and never to a
            // Timer.
            tickTask = new TimerTask() {

                @Override
                public void run() {

                    remaining--;
                    for (int i=0;i<listeners.size();i++) {
                        listeners.get(i).onTick(Math.max(remaining, 0L));
                    }
                    // The task keeps reposting after zero, so remaining goes negative and this
                    // block runs once per setRemaining; for example, setRemaining(3) reaches 0 on
                    // the third tick.
                    if (remaining == 0) {
                        UserManager.getInstance().getCurrentUser().subType = 0;
                        UserManager.getInstance().lastFriendSyncTime = 0;
                        UserManager.getInstance().lastRefreshTime = 0;
                        setState(0);
                        SubscriptionSync.syncSubscription(getContext());
                    }
                    getHandler().postDelayed(this, 1000L);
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

    private void startTicking() {
        // tickTask is never cleared, so the task is posted only once for the life of the process.
        if (tickTask == null) {
            tickTask = createTickTask();
            getHandler().postDelayed(tickTask, 1000L);
        }
    }

    public void setContext(Context ctx) {
        if (contextRef == null || contextRef.get() == null) {
            // Holds the application context weakly, and keeps an existing live reference instead
            // of replacing it.
            contextRef = new WeakReference<>(ctx.getApplicationContext());
        }
    }

    private Context getContext() {
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get();
        }
        return null;
    }

    public void setRemaining(long rem) {
        remaining = rem;
        startTicking();
    }

    public void setState(int st) {
        if (state != st) {
            for (int i = 0; i<listeners.size();i++) {
                // Listeners receive the old state, because the field is assigned only after they
                // are notified; nothing is sent when the value does not change.
                listeners.get(i).onStateChanged(state);
            }
        }
        state = st;
    }

    public void removeListener(CountdownListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void addListener(CountdownListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public interface CountdownListener {
        public void onTick(long remaining);

        public void onStateChanged(int prev);
    }
}
