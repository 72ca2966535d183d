/*
 * Runs given work on a shared cached thread pool, which reuses idle threads and starts new ones
 * when all are busy.
 */
package com.tortatix.activity.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class TaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
