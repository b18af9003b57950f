package com.lanrovo.renderlite.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Work to queue on another thread that can be cancelled before it runs and waited for. */
public abstract class CancellableTask<T> {
    private final FutureTask<T> futureTask = new FutureTask<>(this::execute);

    public abstract T execute();

    public FutureTask<T> getFutureTask() {
        return futureTask;
    }

    /** Waits up to the timeout for the result; null when cancelled, failed or not done in time. */
    public T await(long timeout, TimeUnit unit) {
        try {
            return futureTask.get(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException | TimeoutException | java.util.concurrent.CancellationException e) {
            return null;
        }
    }
}
