/*
 * Process-wide wrapper around one cached thread pool: each task passed to execute runs on a reused
 * idle thread or a newly created one.
 */
package com.cydelor.plugin.clean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private ExecutorService executor = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    private static class InstanceHolder {
        private static final TaskExecutor instance = new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return InstanceHolder.instance;
    }
}
