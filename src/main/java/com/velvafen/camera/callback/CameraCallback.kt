/*
 * Callback through which a CameraResult is handed back to the caller.
 */
package com.velvafen.camera.callback

import com.velvafen.camera.pojo.CameraResult

interface CameraCallback {
    fun onCameraResult(result: CameraResult)
}
