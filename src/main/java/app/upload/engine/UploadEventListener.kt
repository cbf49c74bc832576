/*
 * Receives upload step events with optional parameters, and upload exceptions.
 */
package app.upload.engine

import java.util.HashMap

/**
 * 上传打点监听：onEvent 收到各阶段事件，onResult 收到每个上传异常
 */
interface UploadEventListener {
    fun onEvent(stepId: String, params: HashMap<String, Any>?)

    fun onResult(ex: UploadException?)
}
