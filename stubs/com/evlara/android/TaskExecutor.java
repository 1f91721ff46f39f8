package com.evlara.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the evlara ad SDK's task executor: runs tasks on a shared background pool, off the
 * main thread.
 */
public class TaskExecutor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
