/*
 * Lazily creates one process-wide cached thread pool and runs submitted runnables on it. The pool
 * reuses idle threads and adds new ones when all of its threads are busy.
 */
package com.sm.lib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    /**
     * Volatile lets the double-checked getInstance publish a fully built instance.
     */
    private static volatile TaskExecutor instance;

    private ExecutorService executor;

    private TaskExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
