/*
 * Room row for the app_log table; it inherits id, payload, logId and client time from BaseEntity
 * and adds an upload counter and an update timestamp.
 */
package com.velvafen.liblog.base.entity.db

import androidx.room.Entity
import java.text.SimpleDateFormat
import java.util.Locale

@Entity(tableName = "app_log")
class AppLogEntity : BaseEntity() {

    //上传次数，默认是0
    var uploadCount = 0

    /**
     * Epoch milliseconds taken when the object is built.
     */
    var updateTime = System.currentTimeMillis()

    override fun toString(): String {
        return "LogEntity{" +
                "id=" + id +
                ", jsonData=" + jsonData +
                ", logId=" + logId +
                ", uploadCount=" + uploadCount +
                ", clientUnixTime=" + clientUnixTime +
                ", updateTime=" + updateTime +
                ", createTime=" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(clientUnixTime)
    }
}
