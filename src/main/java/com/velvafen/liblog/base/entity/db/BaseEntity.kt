/*
 * Shared columns for the log tables; Room assigns id on insert because it starts null.
 */
package com.velvafen.liblog.base.entity.db

import androidx.room.PrimaryKey

open class BaseEntity {

    @PrimaryKey(autoGenerate = true)
    var id: Long? = null

    var jsonData: String? = null

    var logId : String = ""

    var clientUnixTime = System.currentTimeMillis()
}
