// Stand-in for the maker's core library (com.transsion.core.pool.TranssionPoolManager), which is
// not part of this repository: one shared thread pool that runs the SDK's background tasks.
package com.transsion.core.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TranssionPoolManager {

    private static final TranssionPoolManager INSTANCE = new TranssionPoolManager();

    private final AtomicInteger threadCount = new AtomicInteger();
    /**
     * Threads are made on demand and reused; they are daemons so that they never keep the process
     * alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TranssionPool-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private TranssionPoolManager() {
    }

    public static TranssionPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the task on a pool thread.
     */
    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
