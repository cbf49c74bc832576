/*
 * Callback interface that supplies two strings through getFirst and getSecond.
 */
package app.perf.callback;

public interface IdentityPairSupplier {
    String getFirst();
    String getSecond();
}
