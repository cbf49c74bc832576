package app.soul.permission.core.callback;

import app.soul.permission.core.bean.PermissionResult;

/**
 * 检查并请求一组权限的结果
 */
public interface PermissionCallback {
    /**
     * 全部权限都已授予
     */
    void onAllPermissionOk(PermissionResult[] items);

    /**
     * 有权限被拒绝，只带被拒绝的那些
     */
    void onPermissionDenied(PermissionResult[] deniedArray);
}
