/*
 * Single-method callback delivering a HashMap from host strings to Integer values.
 */
package app.callback;

import java.util.HashMap;

public interface HostMapCallback {

  void onHostsLoaded(HashMap<String, Integer> hosts);
}
