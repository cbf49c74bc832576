/*
 * Listener whose one method receives a HostError holding a host and an exception.
 */
package app.callback;

import app.model.HostError;

public interface MtaResolveListener {

  /**
   * MTA解析回调
   */
  void httpDnsMta(HostError hostError);
}
