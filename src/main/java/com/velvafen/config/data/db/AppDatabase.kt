/*
 * Room database that holds the ResultBean table and hands out its ConfigDao, built once per
 * process and shared by every caller.
 */
package com.velvafen.config.data.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.velvafen.config.been.ConfigResult.ResultBean

/**
 * Version 1, and the builder is given no migrations, so any change to the ResultBean schema needs
 * a version bump and a migration.
 */
@Database(entities = [ResultBean::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    companion object {
        private const val DATABASE_NAME = "database_config"
        /**
         * Volatile lets other threads see the instance built under the lock, so the synchronized
         * block runs only while it is still null.
         */
        @Volatile
        private var instance: AppDatabase? = null
        fun getInstance(context: Context): AppDatabase {
            //双重校验锁单例
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }

        }
        //创建 AppDatabase 实例
        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME).build()
        }
    }
    //Dao
    abstract fun configDao(): ConfigDao
}
