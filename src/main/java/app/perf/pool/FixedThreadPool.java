/*
 * Runs submitted tasks on one shared, lazily created pool of three to five worker threads and logs
 * each submission and the pool's load. getInstance builds the single instance by double-checked
 * locking on the class. execute recreates the executor under the instance lock if it is null or
 * shut down, then hands the task over.
 */
package app.perf.pool;

import app.sysinfo.PerfLog;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @description 一个包含固定线程的线程池.
 */
public class FixedThreadPool {

  public static volatile FixedThreadPool  instance;

  public volatile ThreadPoolExecutor  executor = null;

  public FixedThreadPool() {
    createExecutor();
  }

  public static FixedThreadPool getInstance() {
    if (instance == null) {
      synchronized (FixedThreadPool.class) {
        if (instance == null) {
          instance = new FixedThreadPool();
        }
      }
    }
    return instance;
  }

  public final void createExecutor() {
    // Threads beyond the three core ones start only once the 256-slot queue is full; with five
    // running and 256 queued, AbortPolicy rejects the next task, and execute catches that and
    // returns false.
    executor = new ThreadPoolExecutor(3, 5, 2L, TimeUnit.MINUTES,
            new LinkedBlockingDeque<Runnable>(256), new FixedPoolThreadFactory(),
            new ThreadPoolExecutor.AbortPolicy());
  }

  public boolean execute(Runnable runnable) {
    if (runnable == null) {
      return false;
    }
    PerfLog.logTagged("FixedPool", "execute fixed runnable : "+runnable.toString());
    if (executor == null || executor.isShutdown()) {
      synchronized (this) {
        // Checked again under the lock so only one caller replaces a missing or shut-down
        // executor.
        if (executor == null || executor.isShutdown()) {
          createExecutor();
        }
      }
    }
    try {
      executor.execute(runnable);
      logPoolStatus();
      return true;
    }catch (Throwable r){
      r.printStackTrace();
    }
    return false;
  }

  public void logPoolStatus() {
    try {
      PerfLog.logTagged("FixedPool","fixed activeCount " + executor.getActiveCount());
      PerfLog.logTagged("FixedPool","fixed queue size  " + executor.getQueue().size());
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  public static class FixedPoolThreadFactory implements ThreadFactory {

    /**
     * Starts at 1, so the first worker is named "PerformanceReporter-t1".
     */
    public final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
      int index = threadCounter.getAndIncrement();
      PerfLog.logTagged("FixedPool","new fixed thread , index: " + index);
      Thread thread = new Thread(runnable, "PerformanceReporter-t" + index);
      // Non-daemon workers keep the JVM from exiting while they are alive.
      if (thread.isDaemon()) {
        thread.setDaemon(false);
      }
      return thread;
    }
  }
}
