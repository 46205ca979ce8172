/*
 * Process-wide singleton that runs background work on a lazily built thread pool and posts delayed
 * or timed callbacks to the main thread. The pool hands each task straight to a thread through a
 * SynchronousQueue. So it keeps up to three core threads, starts another whenever all are busy,
 * and ends extra threads after 30 idle seconds.
 */
package com.uc.browser.download.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

  private static final TaskExecutor INSTANCE = new TaskExecutor();
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private volatile ExecutorService executor;

  public static TaskExecutor getInstance() {
    return INSTANCE;
  }

  public void execute(Runnable runnable) {
    // Double-checked creation: the volatile field lets other threads see the finished pool, and
    // the lock ensures only one pool is built.
    if (executor == null) {
      synchronized (this) {
        if (executor == null) {
          executor = new ThreadPoolExecutor(
              3,
              Integer.MAX_VALUE,
              30L,
              TimeUnit.SECONDS,
              new SynchronousQueue<Runnable>(),
              new WorkerThreadFactory());
        }
      }
    }
    executor.execute(runnable);
  }

  public void postDelayed(Runnable runnable, long delayMillis) {
    mainHandler.postDelayed(runnable, delayMillis);
  }

  public void removeCallbacks(Runnable runnable) {
    mainHandler.removeCallbacks(runnable);
  }

  /**
   * uptimeMillis uses the SystemClock.uptimeMillis time base that Handler expects.
   */
  public void postAtTime(Runnable runnable, long uptimeMillis) {
    mainHandler.postAtTime(runnable, uptimeMillis);
  }

  /**
   * Creates numbered download worker threads.
   */
  private static class WorkerThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter;

    private final ThreadGroup threadGroup;

    WorkerThreadFactory() {
      threadCounter = new AtomicInteger(1);

      SecurityManager securityManager = System.getSecurityManager();
      threadGroup = securityManager != null
          ? securityManager.getThreadGroup()
          : Thread.currentThread().getThreadGroup();
    }

    @Override
    public Thread newThread(Runnable runnable) {
      // Names threads DownloadWorker#1, #2 and so on; a stack size of 0 means the platform
      // default.
      return new Thread(
          threadGroup,
          runnable,
          "DownloadWorker#" + threadCounter.getAndIncrement(),
          0);
    }
  }
}
