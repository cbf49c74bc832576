package com.velvafen.uploadlib.pojo

class SignInfoV3 {
    var qiniu: QiniuBean? = null
    var jd: JDBean? = null
    var chubaofs: ChuBaoBeam? = null
    var useful: Int? = null
    var usingOss: Int? = null
    var retryOnFailed: Int? = 1

    /**
     * True only for exactly 1; retry defaults on, null turns it off.
     */
    fun needRetryWhenUploadFailed() = retryOnFailed != null && retryOnFailed == 1
}
