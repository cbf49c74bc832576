/*
 * Upload engine callback registered in initUploadSdk: onEvent receives each step id with optional
 * parameters, and onResult receives the final outcome as a nullable exception.
 */
package com.rallevex.portalmobile.base

import app.upload.engine.UploadEventListener
import app.upload.engine.UploadException
import java.util.HashMap

class UploadListener : UploadEventListener {
    override fun onEvent(stepId: String, params: HashMap<String, Any>?) {
        //上传各事件回调
    }

    override fun onResult(ex: UploadException?) {
        //业务最终回调结果
    }
}
