/*
 * Interface exposing an integer code and a no-argument reset method.
 */
package app.callback;

public interface StatusCallback {

  int getCode();

  void reset();
}
