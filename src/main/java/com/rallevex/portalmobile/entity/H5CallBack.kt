/*
 * Mutable holder; both fields stay null until a caller sets them.
 */
package com.rallevex.portalmobile.entity

/**
 * 回调给 H5 的统一结构：{"status":"ok","content":...}
 */
class H5CallBack {
    var status: String? = null
    var content: Any? = null
}
