/*
 * Immutable pair of a host string and an Exception; the constructor takes a boolean as well, but
 * no field stores it.
 */
package app.model;

public final class HostResult {

  public final Exception error;
  public final String host;

  public HostResult(String host, Exception exception, boolean flag) {
    this.host = host;
    this.error = exception;
  }

  public Exception getError() {
    return this.error;
  }

  public String getHost() {
    return this.host;
  }
}
