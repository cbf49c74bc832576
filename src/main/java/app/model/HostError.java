/*
 * Immutable pair of a host string and the Exception tied to it; the fields are public final and
 * also returned by getters.
 */
package app.model;

public final class HostError {

  public final Exception error;
  public final String host;

  public HostError(String host, Exception exception) {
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
