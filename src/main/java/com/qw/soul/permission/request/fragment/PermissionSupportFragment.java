/*
 * Fragment that carries out permission requests for a host activity and routes the outcomes back
 * to stored listeners. Three fixed request codes tell the flows apart. 1024 marks runtime
 * permissions, answered in onRequestPermissionsResult. 2048 marks a special permission settings
 * screen and 4096 the app details screen, both answered in onActivityResult. Each request keeps
 * its listener or callback in a field, and a result is delivered only while
 * PermissionUtils.isActivityValid accepts the host activity.
 */
package com.qw.soul.permission.request.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.soul.permission.core.PermissionUtils;
import app.soul.permission.core.bean.PermissionResult;
import app.soul.permission.core.bean.SpecialPermission;
import app.soul.permission.core.callback.GoAppDetailCallback;
import app.soul.permission.core.callback.RuntimePermissionListener;
import app.soul.permission.core.callback.SpecialPermissionListener;
import app.soul.permission.core.checker.SpecialPermissionChecker;
import app.soul.permission.core.log.PermissionLog;
import app.soul.permission.core.request.PermissionRequester;

public class PermissionSupportFragment extends Fragment implements PermissionRequester {

    private static final String TAG = PermissionSupportFragment.class.getSimpleName();

    private RuntimePermissionListener runtimeListener;
    private SpecialPermissionListener specialListener;
    private GoAppDetailCallback goAppDetailCallBack;

    private SpecialPermission specialToRequest;

    public PermissionSupportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the stored listeners, across configuration changes, so
        // a result that arrives after a rotation still finds them.
        setRetainInstance(true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermissions(String[] permissionToRequest, RuntimePermissionListener listener) {
        requestPermissions(permissionToRequest, 1024);
        this.runtimeListener = listener;
    }

    public void requestSpecialPermission(SpecialPermission permission, SpecialPermissionListener listener) {
        this.specialListener = listener;
        this.specialToRequest = permission;
        Intent intent = PermissionUtils.getSpecialPermissionIntent(getActivity(), permission);
        // With no screen to open, the request only writes a log entry and the listener is never
        // called.
        if (intent == null) {
            PermissionLog.e(TAG, "create intent failed");
            return;
        }
        try {
            startActivityForResult(intent, 2048);
        } catch (Exception e) {
            // 跳转特殊权限界面时可能会抛异常, 需要 try-catch
            e.printStackTrace();
            PermissionLog.w(TAG, e.toString());
            // A failed launch is reported to the listener as a denial.
            if (listener != null) {
                listener.onDenied(permission);
            }
        }
    }

    @Override
    public void goAppDetail(@Nullable GoAppDetailCallback callback) {
        this.goAppDetailCallBack = callback;
        Intent intent = PermissionUtils.getAppDetailIntent(getActivity());
        if (intent == null) {
            PermissionLog.e(TAG, "create intent failed");
            return;
        }
        startActivityForResult(intent, 4096);
    }

    @SuppressWarnings("all")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final FragmentActivity activity = getActivity();
        if (!PermissionUtils.isActivityValid(activity)) {
            return;
        }

        // The settings screen's resultCode is not used; the permission is checked again to decide
        // between granted and denied.
        if (requestCode == 2048 && this.specialToRequest != null && this.specialListener != null) {
            // 特殊权限处理
            SpecialPermissionChecker checker = new SpecialPermissionChecker(activity, specialToRequest);
            if (checker.check()) {
                // 授予了权限
                specialListener.onGranted(this.specialToRequest);
            } else {
                // 没有授予
                specialListener.onDenied(this.specialToRequest);
            }
        } else if (requestCode == 4096) {
            if (goAppDetailCallBack != null) {
                // Passes back whatever Intent the details screen returned, which may be null.
                goAppDetailCallBack.onBackFromAppDetail(data);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sized before the request code is checked, so for any code other than 1024 the listener
        // receives an array of this length that holds only nulls.
        PermissionResult[] results = new PermissionResult[permissions.length];
        if (grantResults == null) {
            return;
        }

        if (requestCode == 1024) {
            // 普通权限处理
            for (int i = 0; i < permissions.length; i++) {
                // Each entry pairs a permission with the grant result at the same index, plus
                // whether a rationale should be shown for it.
                results[i] = new PermissionResult(permissions[i], grantResults[i], shouldShowRequestPermissionRationale(permissions[i]));
            }
        }

        if (this.runtimeListener != null && PermissionUtils.isActivityValid(getActivity())) {
            this.runtimeListener.onResult(results);
        }
    }

}
