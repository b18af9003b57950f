/*
 * Lazily created singleton with one fixed pool of four threads; execute and submit both feed that
 * executor.
 */
package com.cydelor.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One shared pool for background work (at most four threads).
 */
public class ThreadPoolManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile ThreadPoolManager instance;

    /**
     * Fixed threads never time out, and tasks beyond four wait in an unbounded queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Unlike execute, an exception from the task is kept in the returned Future instead of
     * reaching the thread.
     */
    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
