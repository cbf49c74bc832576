/*
 * Receives the results of one system permission request as PermissionResult entries.
 */
package app.soul.permission.core.callback;

import app.soul.permission.core.bean.PermissionResult;

public interface RuntimePermissionListener {
    void onResult(PermissionResult[] results);
}
