package com.velvafen.uploadlib.pojo

/**
 * Same nullable fields as ChuBaoBeam; fills the jd slot of SignInfoV3.
 */
class JDBean {
    var url: String? = null

    var uploadUrl: String? = null

    var contentType: String? = null
}
