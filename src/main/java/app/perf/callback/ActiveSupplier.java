/*
 * Callback interface that returns one boolean active flag.
 */
package app.perf.callback;

public interface ActiveSupplier {
    boolean isActive();
}
