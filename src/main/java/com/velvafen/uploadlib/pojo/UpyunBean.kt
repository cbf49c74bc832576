/*
 * Mutable holder for four nullable strings, each null until assigned.
 */
package com.velvafen.uploadlib.pojo

class UpyunBean {

    var url: String? = null

    var bucket: String? = null

    var policy: String? = null

    var signature: String? = null
}
