/*
 * Room row for the send_success_record table that pairs a day and a logId with counts of attempted
 * and successful sends.
 */
package com.velvafen.liblog.base.entity.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Locale

@Entity(tableName = "send_success_record")
class SendSuccessRecord {

    @PrimaryKey(autoGenerate = true)
    var id: Long? = null

    var send: Int = 0 //尝试发送次数

    var success: Int = 0 //成功发送次数

    /**
     * Empty until set; this class imposes no format on it.
     */
    var day: String = ""

    var logId : String = ""

    /**
     * Epoch milliseconds at construction; toString also shows it as a formatted local time.
     */
    var clientUnixTime = System.currentTimeMillis()

    override fun toString(): String {
        return "SendSuccessRecord{" +
                "id=" + id +
                ", day=" + day +
                ", logId=" + logId +
                ", send=" + send +
                ", success=" + success +
                ", clientUnixTime=" + clientUnixTime +
                ", createTime=" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(clientUnixTime)
    }
}
