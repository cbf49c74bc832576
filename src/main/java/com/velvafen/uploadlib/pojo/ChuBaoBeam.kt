package com.velvafen.uploadlib.pojo

/**
 * Holds url, uploadUrl and contentType; every field is null until set.
 */
class ChuBaoBeam {
    var url: String? = null

    var uploadUrl: String? = null

    var contentType: String? = null
}
