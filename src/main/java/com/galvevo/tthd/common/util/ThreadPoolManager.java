/*
 * One eagerly created instance hands tasks to a fixed pool of four threads, and extra tasks wait
 * in the executor's unbounded queue. A task's results must be posted back to the main thread, as
 * TkjdActivity does through its Handler.
 */
package com.galvevo.tthd.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: 共用的后台线程池
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void addTask(Runnable runnable) {
        pool.execute(runnable);
    }
}
