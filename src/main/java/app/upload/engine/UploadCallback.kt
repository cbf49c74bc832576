/*
 * Reports an upload's resulting file URL, or its error code and message.
 */
package app.upload.engine

/**
 * 上传结果回调
 */
interface UploadCallback {
    fun onUploadSuccess(fileDownLoadUrl: String)

    fun onUploadFail(errorCode: String, errorMsg: String?)
}
