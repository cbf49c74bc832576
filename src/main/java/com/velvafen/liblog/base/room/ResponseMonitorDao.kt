/*
 * Room data access for response_monitor, the table Migration1_2 creates. It inserts rows, reads
 * rows with createTime below a cutoff (newest first, capped at limit), and deletes given entities.
 */
package com.velvafen.liblog.base.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.velvafen.liblog.base.entity.db.ResponseMonitorEntity

@Dao
interface ResponseMonitorDao {

    @Insert
    fun insert(entity: ResponseMonitorEntity): Long

    @Query("select * from response_monitor WHERE createTime < :timeMill ORDER BY createTime DESC limit :limit")
    fun selectByTime(timeMill: Long, limit: Int): List<ResponseMonitorEntity>

    @Delete
    fun deleteByEntity(entities: Collection<ResponseMonitorEntity>): Int
}
