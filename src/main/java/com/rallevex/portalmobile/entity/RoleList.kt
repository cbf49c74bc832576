/*
 * Holds one role's id, name and activation flag, with non-null defaults.
 */
package com.rallevex.portalmobile.entity

class RoleList {
    var id: Int = 0
    var name: String = ""
    var activated: Boolean = false
}
