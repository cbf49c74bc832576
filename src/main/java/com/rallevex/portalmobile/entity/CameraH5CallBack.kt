/*
 * A mutable holder of an upload result for the web page; every field but isFromQiNiu starts null.
 */
package com.rallevex.portalmobile.entity

/**
 * 拍照、视频、相册上传完成后回调给 H5 的结果。
 */
class CameraH5CallBack {
    var code: String? = null
    var message: String? = null
    var type: String? = null
    var url: String? = null
    var size: Long? = null
    var isFromQiNiu: Boolean = false
    var mediaType: String? = null
}
