/*
 * Room DAO for the app_config table: it inserts, updates and deletes ResultBean rows by entity, by
 * paramName or by id, and reads them back. findAllKey is the only blocking method, and the
 * database is built without main-thread queries allowed, so Room rejects a call to it on the main
 * thread.
 */
package com.velvafen.config.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.velvafen.config.been.ConfigResult.ResultBean

/**
 * config 配置的增删改查
 */
@Dao
interface ConfigDao {

    /**
     * Uses the default conflict strategy, which aborts, so inserting a row whose primary key
     * already exists throws.
     */
    @Insert
    suspend fun save(config: ResultBean)

    @Insert
    suspend fun saveAll(configs: List<ResultBean>)

    @Delete
    suspend fun delete(config: ResultBean)

    @Update
    suspend fun update(config: ResultBean)

    @Query("SELECT * FROM app_config")
    suspend fun findAll(): List<ResultBean>?

    @Query("SELECT * FROM app_config WHERE paramName = :name LIMIT 1")
    suspend fun findByName(name: String?): ResultBean?

    @Query("SELECT paramName FROM app_config")
    fun findAllKey(): List<String?>?

    @Insert
    suspend fun insertAll(vararg configs: ResultBean?)

    @Update
    suspend fun update(config: List<ResultBean>)

    @Query("DELETE FROM app_config")
    suspend fun deleteAll()

    @Query("DELETE FROM app_config WHERE paramName=:name")
    suspend fun deleteByName(name: String?)

    /**
     * Updates every row with that paramName, whereas findByName returns at most one of them.
     */
    @Query("UPDATE app_config SET paramValue = :value WHERE paramName=:name")
    suspend fun updateByName(name: String?, value: String?)

    @Query("DELETE FROM app_config WHERE id in (:idList)")
    suspend fun deleteByIds(idList: List<Int?>?)

    @Query("SELECT * FROM app_config")
    suspend fun getAll(): List<ResultBean?>?
}
