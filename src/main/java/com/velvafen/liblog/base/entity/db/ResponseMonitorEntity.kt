package com.velvafen.liblog.base.entity.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "response_monitor")
class ResponseMonitorEntity{

    @PrimaryKey(autoGenerate = true)
    var id: Long? = null

    var domain : String? = null

    var uri : String? = null

    var status : String? = null

    var cost :Long = 0

    var createTime: Long = System.currentTimeMillis()


    override fun toString(): String {
        return "ResponseMonitorEntity(id=$id, domain=$domain, uri=$uri, status=$status, cost=$cost, createTime=$createTime)"
    }


}
