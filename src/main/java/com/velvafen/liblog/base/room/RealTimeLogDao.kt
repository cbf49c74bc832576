/*
 * Room data access for app_log rows. It inserts single or batched entities and reads rows before a
 * time, newest first. It can delete rows by entity, by one logId or by a list of logIds. It sets
 * upload counts by entity or by logId.
 */
package com.velvafen.liblog.base.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.velvafen.liblog.base.entity.db.AppLogEntity

@Dao
interface RealTimeLogDao {

    @Insert
    fun insert(entity: AppLogEntity): Long

    @Insert
    fun insert(entities: Collection<AppLogEntity>): List<Long>

    /**
     * Returns rows strictly before timeMill, newest first, and at most limit of them.
     */
    @Query("select * from app_log WHERE clientUnixTime < :timeMill ORDER BY clientUnixTime DESC limit :limit ")
    fun selectByTime(timeMill: Long, limit: Int): List<AppLogEntity>

    @Delete
    fun deleteByEntity(entities: Collection<AppLogEntity>): Int

    @Query("DELETE FROM app_log WHERE logId = :logId")
    fun deleteByLogId(logId: String): Int

    /**
     * Room expands the collection into one placeholder per id; the result is the number of rows
     * deleted.
     */
    @Query("DELETE FROM app_log WHERE logId in (:logIds)")
    fun deleteByLogIdList(logIds: Collection<String>): Int


    @Update
    fun updateUploadCountByEntity(entities: Collection<AppLogEntity>): Int


    /**
     * Sets the count to the given value rather than adding to it; returns 0 when no row has that
     * logId.
     */
    @Query("UPDATE app_log SET uploadCount= :uploadCount WHERE logId= :logId")
    fun updateUploadCountByLogId(uploadCount: Int, logId: String): Int


    @Query("select COUNT(1) from app_log WHERE clientUnixTime < :timeMill")
    fun getTotalCountBefore(timeMill: Long): Int
}
