package com.cydelor.justshot.fresbo.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background task: {@link #doInBackground} runs on a shared pool of worker threads, then
 * {@link #onPostExecute} runs on the main thread with its result. Unlike the platform AsyncTask,
 * onPostExecute is called after a cancel too, once the background work has run; tasks check
 * {@link #isCancelled()} there.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(
            Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors())), r -> {
                Thread t = new Thread(r, "fresbo-async");
                t.setDaemon(true);
                return t;
            });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean started = new AtomicBoolean();
    private Future<?> future;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * Starts the task once; a second call throws IllegalStateException. Must be called on the
     * main thread, where onPreExecute runs at once.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("task already executed");
        }
        onPreExecute();
        future = EXECUTOR.submit(() -> {
            Result result = null;
            try {
                result = doInBackground(params);
            } catch (RuntimeException e) {
                // The failure is printed rather than kept in the unread Future; onPostExecute then
                // gets null, which tasks read as a failed load.
                e.printStackTrace();
            } finally {
                final Result r = result;
                MAIN.post(() -> onPostExecute(r));
            }
        });
        return this;
    }

    /** Marks the task cancelled and, if asked, interrupts its running background work. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }
}
