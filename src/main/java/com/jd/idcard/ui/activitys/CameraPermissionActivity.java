/*
 * Obtains the camera permission for the ID card flow without showing a layout of its own. start
 * packs the IDCardParams into the launching intent. onCreate reads them back and passes the intent
 * extras to FsRequestCameraPermissionUtils together with a callback. Every callback outcome
 * finishes this activity; a grant moves on to the guide page or the scanner. onDestroy and
 * onRequestPermissionsResult both forward to the same utility.
 */
package com.jd.idcard.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jd.idcard.IDUtil;
import com.jd.idcard.entity.IDCardParams;
import com.selroza.risk.jdcn.common.permisson.FsRequestCameraPermissionUtils;

/**
 * 相机权限处理页面，没有布局文件
 */
public class CameraPermissionActivity extends Activity {
    private IDCardParams params;

    private final int requestCode = 1;

    public static void start(Context context, IDCardParams params) {
        Intent intent = new Intent(context, CameraPermissionActivity.class);
        // The key "init_params" must match the one onCreate reads back with getSerializable.
        intent.putExtra("init_params", params);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //接收参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the intent carries no extras, params stays null.
            params = (IDCardParams) bundle.getSerializable("init_params");
        }
        requestCameraPermission(bundle);
    }

    /**
     * 相机权限请求
     */
    private void requestCameraPermission(Bundle bundle) {
        // The extras bundle is tagged with module, class and method names and isInitiative = true
        // before being handed to the permission utility.
        bundle.putString("moduleName", "jdcn_idcard_camera");
        bundle.putString("className", "CameraPermissionActivity");
        bundle.putString("methodName", "requestCameraPermissions");
        bundle.putBoolean("isInitiative", true);

        FsRequestCameraPermissionUtils.requestPermission(CameraPermissionActivity.this,
                bundle,
                "android.permission.CAMERA",
                new FsRequestCameraPermissionUtils.PermissionResultCallBack() {
                    @Override
                    public void onGranted() {//权限通过

                        super.onGranted();
                        // After a grant, the guide page opens first if the params ask for it;
                        // otherwise the scanner opens directly. In both cases this blank screen is
                        // finished and leaves the back stack.
                        if (params.isShowGuidePage()) {
                            IDGuidePageActivity.start(CameraPermissionActivity.this, params);
                            finish();
                        } else {
                            IDCardScannerActivity.start(CameraPermissionActivity.this, params);
                            finish();
                        }
                    }

                    @Override
                    public void onDenied() {//拒绝权限
                        super.onDenied();
                        // Denial, cancel and ignore share this path: IDUtil.handlerPermission
                        // receives the plaintext flag and the params, then the activity closes.
                        IDUtil.handlerPermission(CameraPermissionActivity.this, params.isNeedPlaintext(), params);
                        finish();
                    }

                    @Override
                    public void onCanceled() {//关闭权限申请页面
                        super.onCanceled();
                        IDUtil.handlerPermission(CameraPermissionActivity.this, params.isNeedPlaintext(), params);
                        finish();
                    }

                    @Override
                    public void onOpenSetting() {//进入系统设置界面
                        super.onOpenSetting();
                        // Opening system settings only closes this screen, without calling
                        // IDUtil.handlerPermission.
                        finish();
                    }

                    @Override
                    public void onIgnored() {//忽略权限处理
                        super.onIgnored();
                        IDUtil.handlerPermission(CameraPermissionActivity.this, params.isNeedPlaintext(), params);
                        finish();
                    }
                },
                "摄像头",
                "示例应用需申请摄像头拍摄权限，以便您能正常使用身份证识别服务。");
    }

    @Override
    public void onDestroy() {
        // This releases the callback registered in requestCameraPermission. As an anonymous inner
        // class, that callback holds a reference to this activity.
        FsRequestCameraPermissionUtils.releasePermissionCallback();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's permission result and this activity on to the utility.
        FsRequestCameraPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
