/*
 * Nullable holder for one company entry with its activation flag.
 */
package com.rallevex.portalmobile.entity

class CompanyList {
    var companyId: Int? = null
    var companyName: String? = null
    var activated: Boolean? = null
}
