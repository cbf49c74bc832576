/*
 * Holds album upload limits; each field starts at the default its comment gives.
 */
package com.rallevex.portalmobile.entity

class AlbumNetConfig {
    var needCompression: Boolean? = true //是否需要压缩处理
    var maxVideoSize: Double? = 30.0 //视频最大大小，默认30MB
    var maxDuration: Int? = 300000 //视频限制时长，单位毫秒，默认300000ms（5分钟）
    var isCompressionFailUpload: Boolean? = false   //视频（图片）压缩失败后，是否允许使用原图,默认为false
}
