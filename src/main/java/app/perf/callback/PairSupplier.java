/*
 * Two-string callback that setPairSupplier passes to PerfDelegates.setAppInfo.
 */
package app.perf.callback;

public interface PairSupplier {
    String getFirst();
    String getSecond();
}
