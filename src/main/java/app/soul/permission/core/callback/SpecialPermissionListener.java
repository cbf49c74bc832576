/*
 * Reports whether a given special permission ended up granted or denied.
 */
package app.soul.permission.core.callback;

import app.soul.permission.core.bean.SpecialPermission;

public interface SpecialPermissionListener {
    void onGranted(SpecialPermission permission);

    void onDenied(SpecialPermission permission);
}
