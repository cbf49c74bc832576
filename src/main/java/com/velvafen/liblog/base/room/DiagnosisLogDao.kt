/*
 * Room data access for the diagnosis_log table. It inserts single or batched entities, reads older
 * rows newest first, counts rows before a time, and deletes or updates given entities.
 */
package com.velvafen.liblog.base.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.velvafen.liblog.base.entity.db.DiagnosisEntity

@Dao
interface DiagnosisLogDao {

    @Insert
    fun insert(entity: DiagnosisEntity): Long

    @Insert
    fun insert(entities: Collection<DiagnosisEntity>): List<Long>

    /**
     * Only rows strictly before timeMill are returned, newest first, and at most limit of them.
     */
    @Query("select * from diagnosis_log WHERE clientUnixTime < :timeMill ORDER BY clientUnixTime DESC limit :limit")
    fun selectByTime(timeMill: Long, limit: Int): List<DiagnosisEntity>

    @Delete
    fun deleteByEntity(entities: Collection<DiagnosisEntity>): Int

    @Update
    fun updateByEntity(entity: DiagnosisEntity)

    @Query("select COUNT(1) from diagnosis_log WHERE clientUnixTime < :timeMill")
    fun getTotalCountBefore(timeMill: Long): Int
}
