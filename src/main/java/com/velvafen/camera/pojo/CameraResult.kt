/*
 * Mutable holder of a result's activity, code, message, path, media type and compression flag.
 */
package com.velvafen.camera.pojo

import android.app.Activity

class CameraResult {
    var activity: Activity ?= null
    var hadCompression: Boolean = false
    var code: Int = -1
    var msg: String? = null
    var path: String? = null
    var mediaType = "image"
}
