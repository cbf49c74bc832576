/*
 * Mutable location result; fields start as empty strings and zero coordinates until set.
 */
package com.rallevex.portalmobile.entity

/**
 * 返回给 H5 的定位结果：code "ok"/"fail"。
 */
class LocationH5CallBack {
    var code: String = ""
    var message: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
