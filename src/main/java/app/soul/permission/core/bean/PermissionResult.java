/*
 * Holds one permission's name, its system grant code and whether a rationale should be shown, with
 * checks derived from them.
 */
package app.soul.permission.core.bean;

import android.content.pm.PackageManager;

/**
 * 一个运行时权限的请求结果
 */
public class PermissionResult {
    public final String permissionName;
    public final int grantResult;
    public final boolean shouldRationale;

    public PermissionResult(String permissionName, int grantResult, boolean shouldRationale) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
        this.shouldRationale = shouldRationale;
    }

    public boolean isGranted() {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 被拒绝且系统不再弹框（用户勾选了"不再询问"）
     */
    public boolean isNeverAskAgain() {
        // Denied with shouldRationale false counts as never-ask-again; a granted result never
        // does.
        return !isGranted() && !shouldRationale;
    }
}
