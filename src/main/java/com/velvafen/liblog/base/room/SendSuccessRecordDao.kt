/*
 * Room data access for send_success_record rows, which queries find by a day string that holds
 * send and success counts. It can insert a row, update a whole row or only the counts for a day,
 * and look up a day. It can also list rows before a time and delete given rows.
 */
package com.velvafen.liblog.base.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.velvafen.liblog.base.entity.db.SendSuccessRecord

@Dao
interface SendSuccessRecordDao {

    @Insert
    fun insert(recordDao: SendSuccessRecord): Long

    @Update
    fun update(sendSuccessRecord: SendSuccessRecord): Int

    /**
     * Overwrites both counts on every row with that day, and returns 0 when no such row exists,
     * because an update never inserts.
     */
    @Query("UPDATE send_success_record SET send= :send, success= :success WHERE day= :day")
    fun updateByDay(send: Int, success: Int, day: String): Int

    /**
     * Returns null when no row has that day.
     */
    @Query("select * from send_success_record WHERE day= :day")
    fun selectByDay(day: String): SendSuccessRecord?


    @Query("select * from send_success_record WHERE clientUnixTime < :zeroMill")
    fun selectDayBefore(zeroMill: Long): List<SendSuccessRecord>


    @Delete
    fun delete(records: Collection<SendSuccessRecord>): Int



    @Query("select COUNT(1) from app_log WHERE clientUnixTime < :timeMill")
    fun getTotalCountBefore(timeMill: Long): Int
}
