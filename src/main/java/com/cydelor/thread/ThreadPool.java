/*
 * Eagerly created singleton around one ThreadPoolExecutor; execute queues tasks to run on its
 * daemon threads.
 */
package com.cydelor.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background pool: as many threads as cores (at least 2), idle ones let go after
 * 30 s.
 */
public class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();
    private final ExecutorService executor;

    private ThreadPool() {
        // For example, 8 cores give 8 threads and 1 core gives 2.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        AtomicInteger counter = new AtomicInteger(1);
        ThreadFactory factory = r -> {
            // Threads are named app-pool-1, app-pool-2 and so on.
            Thread t = new Thread(r, "app-pool-" + counter.getAndIncrement());
            // Daemon threads do not keep the JVM alive.
            t.setDaemon(true);
            return t;
        };
        // Core and max sizes are equal and the queue is unbounded, so the pool never grows past
        // threads and extra tasks wait instead of being rejected.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), factory);
        // Lets even core threads end after 30 s idle, so an unused pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
