/*
 * Callback for a compression job reporting its start, progress, result path or error with media
 * type, and cancellation.
 */
package com.velvafen.camera.callback

interface CompressListener {

    fun onStart(isVideo: Boolean)

    /**
     * 进度回调
     */
    fun onProgress(progress: Int, progressTime: Long)

    fun onSuccess(path: String, mediaType: String)

    fun onError(errorMsg: String, mediaType: String)

    fun onCancel()
}
