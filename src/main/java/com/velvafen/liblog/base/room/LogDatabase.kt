/*
 * Room database over four entity tables, each reached through an abstract DAO getter that Room
 * generates. Because the version is 2, opening a file created at version 1 needs a 1-to-2
 * migration such as Migration1_2, or a destructive fallback, set on the builder.
 */
package com.velvafen.liblog.base.room

import androidx.room.Database
import androidx.room.RoomDatabase

import com.velvafen.liblog.base.entity.db.AppLogEntity
import com.velvafen.liblog.base.entity.db.DiagnosisEntity
import com.velvafen.liblog.base.entity.db.ResponseMonitorEntity
import com.velvafen.liblog.base.entity.db.SendSuccessRecord

@Database(
    entities = [AppLogEntity::class, DiagnosisEntity::class, SendSuccessRecord::class, ResponseMonitorEntity::class],
    version = 2 // 版本从1升级到2
)
abstract class LogDatabase : RoomDatabase() {
    abstract fun realTimeLogDao(): RealTimeLogDao
    abstract fun diagnosisLogDao(): DiagnosisLogDao
    abstract fun sendSuccessRecordDao(): SendSuccessRecordDao
    abstract fun ResponseMonitorDao(): ResponseMonitorDao

    companion object {

        const val DB_NAME = "dada_lib_log_db"
    }
}
