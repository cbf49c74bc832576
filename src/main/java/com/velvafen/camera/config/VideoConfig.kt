/*
 * Holds an immutable set of video capture settings that is created from a mutable Builder. The
 * init block copies the builder's values into read-only fields, and it also assigns
 * compressionFailUpload and page, which are inherited from CameraConfig. The Builder's second
 * constructor fills itself from an existing config, so a caller can copy a config, change some
 * values and build a new one. Each setter returns the same builder, so calls can be chained.
 */
package com.velvafen.camera.config

import com.velvafen.camera.enumerate.SizeLevel
import com.velvafen.camera.enumerate.VideoFormat

/**
 * 视频配置
 */
class VideoConfig(builder: Builder = Builder()) : CameraConfig() {

    val lensFacing: Int                 // 摄像头位置：前=0 or 后=1
    val size: SizeLevel                 // 尺寸
    val ignoreSize: Double              // 忽略压缩文件kb
    val isCompression: Boolean          // 是否压缩
    val frameRate: Int                  // 帧率
    val minDuration: Int                // 最短持续时间
    val maxDuration: Int                // 最长持续时间
    val videoType: VideoFormat          // 数据类型

    val isSaveDCIM: Boolean             // 保持到相册
    val minAvailable: Long              // 缓存最小可用空间kb

    /**
     * Because of the default argument, VideoConfig() takes every builder default: the back camera,
     * unknown size, 24 fps, durations 3 and 180, MP4 and a 1024 kb minimum.
     */
    init {
        lensFacing = builder.lensFacing
        size = builder.size
        ignoreSize = builder.ignoreSize
        // compressionFailUpload and page are not declared in this class; they are inherited
        // members and are set here from the builder.
        compressionFailUpload = builder.compressionFailUpload
        isCompression = builder.isCompression
        frameRate = builder.frameRate
        minDuration = builder.minDuration
        maxDuration = builder.maxDuration
        videoType = builder.videoType
        page = builder.page
        isSaveDCIM = builder.isSaveDCIM
        minAvailable = builder.minAvailable
    }

    class Builder {

        /**
         * page has a private setter and no setter method, so every builder keeps 0 and every built
         * config starts with page 0.
         */
        var page = 0
            private set
        var source = 0                          // 源
            private set
        var lensFacing = CameraConfig.BACK      // 摄像头位置：前=0 or 后=1
        var size = SizeLevel.SizeUnKnown        // 尺寸
        var ignoreSize = 5.0                    // 忽略压缩文件kb
        var compressionFailUpload = false       // 压缩失败上传
        var isCompression = false               // 是否压缩
        var frameRate = 24                      // 帧率
        var minDuration = 3                     // 最短持续时间
        var maxDuration = 180                   // 最长持续时间
        var videoType = VideoFormat.MP4         // 数据类型

        var isSaveDCIM = false                  // 保持到相册
        var minAvailable: Long = 1024           // 缓存最小可用空间kb

        constructor()

        /**
         * Copies every setting except page and source from an existing config, so those two keep
         * their defaults in the copy.
         */
        constructor(videoInfo: VideoConfig) : this() {
            lensFacing = videoInfo.lensFacing
            size = videoInfo.size
            ignoreSize = videoInfo.ignoreSize
            compressionFailUpload = videoInfo.compressionFailUpload
            isCompression = videoInfo.isCompression
            frameRate = videoInfo.frameRate
            minDuration = videoInfo.minDuration
            maxDuration = videoInfo.maxDuration
            videoType = videoInfo.videoType
            isSaveDCIM = videoInfo.isSaveDCIM
            minAvailable = videoInfo.minAvailable
        }

        /**
         * Each call makes a separate VideoConfig snapshot, so later changes to the builder do not
         * reach configs that are already built.
         */
        fun build() = VideoConfig(this)

        /**
         * Values are stored exactly as given, without range checks; for example, a minDuration
         * larger than maxDuration is accepted.
         */
        fun lensFacing(lensFacing: Int) =
            apply { this.lensFacing = lensFacing }

        fun size(size: SizeLevel) =
            apply { this.size = size }

        fun ignoreSize(ignoreSize: Double) =
            apply { this.ignoreSize = ignoreSize }

        fun compressionFailUpload(compressionFailUpload: Boolean) =
            apply { this.compressionFailUpload = compressionFailUpload }

        fun isCompression(isCompression: Boolean) =
            apply { this.isCompression = isCompression }

        fun frameRate(frameRate: Int) =
            apply { this.frameRate = frameRate }

        fun minDuration(minDuration: Int) =
            apply { this.minDuration = minDuration }

        fun maxDuration(maxDuration: Int) =
            apply { this.maxDuration = maxDuration }

        fun videoType(videoType: VideoFormat) =
            apply { this.videoType = videoType }

        fun isSaveDCIM(isSaveDCIM: Boolean) =
            apply { this.isSaveDCIM = isSaveDCIM }


        fun minAvailable(minAvailable: Long) =
            apply { this.minAvailable = minAvailable }

    }
}
