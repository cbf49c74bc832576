/*
 * Holds fixed settings for taking a photo with the camera, made through the nested Builder.
 * PhotoConfig(builder) copies lens facing, size, ignore threshold, compression flags, page and the
 * save-to-DCIM flag in init. A second Builder constructor seeds a Builder from an existing
 * PhotoConfig, so a copy can be changed and rebuilt.
 */
package com.velvafen.camera.config

import com.velvafen.camera.enumerate.SizeLevel

class PhotoConfig(builder: Builder) : CameraConfig() {

    constructor() : this(Builder())

    /**
     * 摄像头
     */
    val lensFacing: Int

    /**
     * 图片裁剪压缩大小
     */
    val size: SizeLevel

    /**
     * 图片大于此值将不上传
     * */
    val ignoreSize: Double

    /**
     * 是否进行压缩
     * */
    val isCompression: Boolean

    /** 是否储存图片到本地中*/
    val isSaveDCIM: Boolean

    /**
     * source is not copied here; it keeps BaseConfig's default 0, which equals CAMERA, the same
     * value the Builder holds.
     */
    init {
        this.lensFacing = builder.lensFacing
        this.size = builder.size
        this.ignoreSize = builder.ignoreSize
        this.compressionFailUpload = builder.compressionFailUpload
        this.isCompression = builder.isCompression
        this.page = builder.page
        this.isSaveDCIM = builder.isSaveDCIM
    }

    class Builder() {
        /**
         * Readable only; the private setter stops callers from changing it.
         */
        var source: Int = BaseConfig.CAMERA
            private set
        /**
         * Fixed to CAMERA_PHOTO, so every PhotoConfig gets page 1.
         */
        val page: Int = CameraConfig.CAMERA_PHOTO
        @LensFacing
        var lensFacing: Int = BACK
        var size: SizeLevel = SizeLevel.SizeUnKnown
        var ignoreSize: Double = 100.0
        var compressionFailUpload: Boolean = false //压缩失败是否上传
        /**
         * Off by default, so a photo config asks for no compression unless isCompression(true) is
         * set.
         */
        var isCompression: Boolean = false //是否进行压缩
        var isSaveDCIM: Boolean = false

        /**
         * Copies only the settable fields. page and source need no copy because every Builder
         * fixes them to the same values.
         */
        constructor(photoInfo: PhotoConfig) : this() {
            this.lensFacing = photoInfo.lensFacing
            this.size = photoInfo.size
            this.ignoreSize = photoInfo.ignoreSize
            this.compressionFailUpload = photoInfo.compressionFailUpload
            this.isCompression = photoInfo.isCompression
            this.isSaveDCIM = photoInfo.isSaveDCIM
        }

        fun lensFacing(lensFacing: Int): Builder {
            this.lensFacing = lensFacing
            return this
        }

        fun size(size: SizeLevel): Builder {
            this.size = size
            return this
        }

        fun ignoreSize(ignoreSize: Double): Builder {
            this.ignoreSize = ignoreSize
            return this
        }

        fun compressionFailUpload(compressionFailUpload: Boolean): Builder {
            this.compressionFailUpload = compressionFailUpload
            return this
        }

        fun isCompression(isCompression: Boolean): Builder {
            this.isCompression = isCompression
            return this
        }

        fun isSaveDCIM(isSaveDCIM: Boolean): Builder {
            this.isSaveDCIM = isSaveDCIM
            return this
        }

        /**
         * Each call gives a new PhotoConfig from the current Builder values.
         */
        fun build(): PhotoConfig {
            return PhotoConfig(this)
        }
    }

}
