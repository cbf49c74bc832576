/*
 * Declares the requesting side's two actions: a system permission request, and opening app details
 * with an optional return callback.
 */
package app.soul.permission.core.request;

import androidx.annotation.Nullable;

import app.soul.permission.core.callback.GoAppDetailCallback;
import app.soul.permission.core.callback.RuntimePermissionListener;

/**
 * 发起权限请求的一方（挂在 Activity 上的无界面 Fragment）
 */
public interface PermissionRequester {
    void requestPermissions(String[] permissions, RuntimePermissionListener listener);

    void goAppDetail(@Nullable GoAppDetailCallback callback);
}
