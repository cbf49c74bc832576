/*
 * Room row for the diagnosis_log table, holding only the columns inherited from BaseEntity.
 */
package com.velvafen.liblog.base.entity.db

import androidx.room.Entity
import java.text.SimpleDateFormat
import java.util.Locale

@Entity(tableName = "diagnosis_log")
class DiagnosisEntity : BaseEntity() {

    /**
     * createTime is not stored; it is clientUnixTime formatted as local date and time.
     */
    override fun toString(): String {
        return "DiagnosisEntity{" +
                "id=" + id +
                ", jsonData=" + jsonData +
                ", logId=" + logId +
                ", clientUnixTime=" + clientUnixTime +
                ", createTime=" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(clientUnixTime)
    }
}
