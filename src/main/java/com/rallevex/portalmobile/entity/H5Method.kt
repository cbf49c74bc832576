/*
 * Holds a method name and its params string, both starting empty.
 */
package com.rallevex.portalmobile.entity

class H5Method {
    var name: String? = ""
    var params: String? = ""
}
