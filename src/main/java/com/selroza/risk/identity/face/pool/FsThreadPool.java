/*
 * Shares one fixed pool of two worker threads across callers. execute creates the pool on demand,
 * so work can be queued again after shutdownNow.
 */
package com.selroza.risk.identity.face.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker threads of a capture screen, from its creation to its destruction.
 */
public class FsThreadPool {
    private static ExecutorService pool;

    /**
     * A pool that has been shut down is replaced, because it would reject new tasks.
     */
    public static synchronized void initThreadPool() {
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newFixedThreadPool(2);
        }
    }

    public static synchronized void execute(Runnable runnable) {
        initThreadPool();
        pool.execute(runnable);
    }

    /**
     * Interrupts running tasks, drops queued ones and forgets the pool.
     */
    public static synchronized void shutdownNow() {
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }
}
