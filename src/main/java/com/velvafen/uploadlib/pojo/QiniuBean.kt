package com.velvafen.uploadlib.pojo

/**
 * Token, url and key for the qiniu slot; all start null.
 */
class QiniuBean {
    var token: String? = null

    var url: String? = null

    var key: String? = null
}
