package app.upload.engine

/**
 * 带上传进度的结果回调，curProgress 为 0-100 的百分比
 */
interface ProgressUploadCallback : UploadCallback {
    fun onProgress(curProgress: Int)
}
