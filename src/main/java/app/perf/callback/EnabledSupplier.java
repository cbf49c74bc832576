/*
 * Boolean callback that setEnabledSupplier passes to PerfDelegates.setFlagChecker.
 */
package app.perf.callback;

public interface EnabledSupplier {
    boolean isEnabled();
}
