/*
 * Static request, error and cache counters plus a debug flag, read and incremented through methods
 * that share the class lock.
 */
package app.util;

/**
 * 请求计数
 */
public class RequestCounter {

  public static int requestCount = 0;
  public static int errorCount = 0;
  public static int cacheCount = 0;
  public static boolean debugEnabled = false;

  public static synchronized boolean isDebugEnabled() {
    return debugEnabled;
  }

  public static synchronized int getRequestCount() {
    return requestCount;
  }

  public static synchronized int getErrorCount() {
    return errorCount;
  }

  public static synchronized int getCacheCount() {
    return cacheCount;
  }

  /**
   * Returns the value after incrementing, so the first call returns 1. Synchronizing prevents lost
   * increments among callers that go through these methods.
   */
  public static synchronized int incrementRequestCount() {
    return ++requestCount;
  }

  public static synchronized int incrementErrorCount() {
    return ++errorCount;
  }
}
