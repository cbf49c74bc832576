/*
 * Describes one system entry: names, icon, addresses, introduction, plus the appShow and
 * showHeader flags.
 */
package com.rallevex.portalmobile.entity

class SystemList {
    var id: Int =0
    var sysName: String = ""
    var enName: String = ""
    var icon: String = ""
    var url: String = ""
    var introduction: String = ""
    var mobilePath: String = ""
    var appShow: Boolean = false
    var showHeader: Boolean = false
}
