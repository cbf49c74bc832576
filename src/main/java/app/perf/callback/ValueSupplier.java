/*
 * Single-string callback that setValueSupplier passes to PerfDelegates.setReporter.
 */
package app.perf.callback;

public interface ValueSupplier {
    String getValue();
}
