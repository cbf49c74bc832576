package upload

/**
 * 上传打点events
 */
enum class UploadEvent(val value: String) {

    /**
     * Values are event codes sent as strings. They are not consecutive, so never compute one from
     * another.
     */
    TASK_START("1206012"), //任务启动
    SIGNATURE_START("1206013"), //签名接口请求开始
    SIGNATURE_END("1206014"), //签名接口请求结束

    JD_UPLOAD_START("1206015"), //京东上传开始
    JD_UPLOAD_END("1206016"), //京东上传结束

    QINIU_UPLOAD_START("1206017"), //七牛上传开始
    QINIU_UPLOAD_END("1206018"), //七牛上传结束

    TASK_END("1206021"), //任务结束

    CHUBAO_UPLOAD_START("1206035"),//触宝上传开始
    CHUBAO_UPLOAD_END("1206036")//触宝上传结束
}
