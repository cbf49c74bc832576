/*
 * Holds fixed settings for media picked from the album, made through the nested Builder, whose
 * mutable fields carry defaults. AlbumConfig(builder) reads every Builder field once in init,
 * including the inherited source and compressionFailUpload, so changing the Builder afterwards
 * leaves a built config unchanged. The no-argument constructor gives a config with all Builder
 * defaults.
 */
package com.velvafen.camera.config

import com.velvafen.camera.enumerate.SizeLevel

open class AlbumConfig(builder: Builder) : BaseConfig() {

    constructor() : this(Builder())

    /**
     * 图片裁剪压缩大小
     */
    val photoSize: SizeLevel

    /**
     * 图片大于此值将不上传
     * */
    val photoIgnoreSize: Double

    /**
     * 视频裁剪压缩大小
     */
    val videoSize: SizeLevel

    /**
     * 视频大于此值将不上传
     * */
    val videoIgnoreSize: Double

    /**
     * 视频最小时长
     * */
    val videoMinDuration: Int

    /**
     * 视频最大时长
     * */
    val videoMaxDuration: Int

    /**
     * 视频最大size
     * */
    val videoMaxDataSize: Double

    /**
     * 是否进行图片压缩
     * */
    val needCompression: Boolean

    init {
        // Builder.source is a val fixed to BaseConfig.ALBUM, so every AlbumConfig reports the
        // album source.
        this.source = builder.source
        this.photoSize = builder.photoSize
        this.photoIgnoreSize = builder.photoIgnoreSize
        this.videoSize = builder.videoSize
        this.videoIgnoreSize = builder.videoIgnoreSize
        this.compressionFailUpload = builder.compressionFailUpload
        this.videoMinDuration = builder.videoMinDuration
        this.videoMaxDuration = builder.videoMaxDuration
        this.videoMaxDataSize = builder.videoMaxDataSize
        this.needCompression = builder.needCompression
    }

    class Builder {
        /**
         * Declared val with no setter, so callers cannot pick another source for an album config.
         */
        val source: Int = BaseConfig.ALBUM
        var photoSize: SizeLevel = SizeLevel.SizeUnKnown
        var photoIgnoreSize: Double = 100.0
        var videoSize: SizeLevel = SizeLevel.SizeUnKnown
        var videoIgnoreSize: Double = 5.0
        var compressionFailUpload: Boolean = false
        /**
         * Durations are in milliseconds: 3000 is three seconds and 180000 is 3 × 60 × 1000, three
         * minutes.
         */
        var videoMinDuration: Int = 3000 //最小三秒
        var videoMaxDuration: Int = 180000 //最大长度三分钟
        var videoMaxDataSize: Double = 30.0
        /**
         * Defaults to true, while PhotoConfig.Builder.isCompression defaults to false.
         */
        var needCompression: Boolean = true

        /**
         * Each setter assigns one field and returns the same Builder so calls chain, as in
         * Builder().photoSize(level).needCompression(false).build().
         */
        fun photoSize(photoSize: SizeLevel): Builder {
            this.photoSize = photoSize
            return this
        }

        fun photoIgnoreSize(photoIgnoreSize: Double): Builder {
            this.photoIgnoreSize = photoIgnoreSize
            return this
        }

        fun videoSize(videoSize: SizeLevel): Builder {
            this.videoSize = videoSize
            return this
        }

        fun videoIgnoreSize(videoIgnoreSize: Double): Builder {
            this.videoIgnoreSize = videoIgnoreSize
            return this
        }

        fun compressionFailUpload(compressionFailUpload: Boolean): Builder {
            this.compressionFailUpload = compressionFailUpload
            return this
        }

        fun videoMinDuration(videoMinDuration: Int): Builder {
            this.videoMinDuration = videoMinDuration
            return this
        }

        fun videoMaxDuration(videoMaxDuration: Int): Builder {
            this.videoMaxDuration = videoMaxDuration
            return this
        }

        fun videoMaxDataSize(videoMaxDataSize: Double): Builder {
            this.videoMaxDataSize = videoMaxDataSize
            return this
        }

        fun needCompression(needCompression: Boolean): Builder {
            this.needCompression = needCompression
            return this
        }

        /**
         * Each call makes a new config from the Builder's current values, so one Builder can
         * produce several configs.
         */
        fun build(): AlbumConfig {
            return AlbumConfig(this)
        }
    }

}
