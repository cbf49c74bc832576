/*
 * Base for camera managers. It holds the active config and the caller's callback, and packs a
 * finished session into a CameraResult for that callback.
 */
package com.velvafen.camera.manager

import android.app.Activity
import com.velvafen.camera.callback.CameraCallback
import com.velvafen.camera.config.BaseConfig
import com.velvafen.camera.pojo.CameraResult

/**
 * 相机管理基类：保存当前配置与回调，并把结果交给调用方
 */
open class BaseManager {

    /**
     * A plain JVM field, so Java code reads and replaces the config directly.
     */
    @JvmField
    var mConfig: BaseConfig = BaseConfig()

    @JvmField
    var cameraCallback: CameraCallback? = null

    fun setCameraCallback(callback: CameraCallback?) {
        cameraCallback = callback
    }

    /**
     * 回调结果给调用方
     */
    fun callbackFinishSDK(code: Int, msg: String?, activity: Activity, path: String?, hadCompression: Boolean, mediaType: String) {
        val result = CameraResult()
        result.activity = activity
        result.code = code
        result.msg = msg
        result.path = path
        result.hadCompression = hadCompression
        result.mediaType = mediaType
        // With no callback set, the result is built and then dropped.
        cameraCallback?.onCameraResult(result)
    }
}
