/*
 * Shared base for album and camera configs, holding the source marker and the
 * upload-after-failed-compression flag.
 */
package com.velvafen.camera.config

open class BaseConfig {
    @JvmField
    var source: Int = 0

    /**
     * 压缩失败之后是否还上传
     * */
    var compressionFailUpload: Boolean = false

    companion object {
        //判断来自哪里的数据
        const val CAMERA = 0x00
        const val ALBUM = 0x01
    }
}
