/*
 * Holds the runtime permissions the capture flow needs and checks whether a context has been
 * granted all of them. The list is built once, on first access of the object, from the SDK level
 * and CameraManager's config at that moment.
 */
package com.velvafen.camera.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.velvafen.camera.CameraManager
import com.velvafen.camera.config.CameraConfig

object PermissionUtils {

    /**
     * 所有拍摄所需要的权限
     */
    val permissions: MutableList<String> =
        mutableListOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add(Manifest.permission.ACCESS_MEDIA_LOCATION)
            }
            // Only source 0 adds CAMERA. RECORD_AUDIO is added only when the config is also a
            // CameraConfig on the video page. A later config change does not rebuild this list.
            if (CameraManager.instance.mConfig.source == 0){
                add(Manifest.permission.CAMERA)
                if ((CameraManager.instance.mConfig as? CameraConfig)?.page == CameraConfig.CAMERA_VIDEO) {
                    add(Manifest.permission.RECORD_AUDIO)
                }
            }
        }

    /**
     * 判断摄像头所有权限是否都申请成功了
     */
    @JvmName("allPermissionsGranted")
    fun allPermissionsGranted(ctx: Context) = permissions.all {
        ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED
    }
}
