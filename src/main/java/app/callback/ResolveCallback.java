/*
 * Callback with two methods: onResult takes a HostError, onSuccess takes nothing.
 */
package app.callback;

import app.model.HostError;

public interface ResolveCallback {

  void onResult(HostError hostError);

  void onSuccess();
}
