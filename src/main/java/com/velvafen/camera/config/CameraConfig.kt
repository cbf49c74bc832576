/*
 * Base for camera configs, adding the page field plus constants for lens facing and for video or
 * photo mode.
 */
package com.velvafen.camera.config

import androidx.annotation.IntDef

open class CameraConfig : BaseConfig() {

    //定义枚举类
    @IntDef(FRONT, BACK)
    //排除其他的Int类型
    @Retention(AnnotationRetention.SOURCE)
    annotation class LensFacing

    @JvmField
    var page: Int = 0

    companion object {
        const val FRONT = 0x00 //前置摄像头
        const val BACK = 0x01 //后置摄像头

        const val CAMERA_VIDEO = 0
        const val CAMERA_PHOTO = 1
    }
}
