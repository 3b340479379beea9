/*
 * Room database over three entity tables that exposes one DAO per table. Its companion builds the
 * database lazily on first use and returns that same object on every later call.
 */
package com.norteria.smarton.data.roomdb

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.norteria.smarton.data.roomdb.dao.DeviceInfoDao
import com.norteria.smarton.data.roomdb.dao.PushInfoDao
import com.norteria.smarton.data.roomdb.dao.SmartTalkInfoDao
import com.norteria.smarton.data.roomdb.model.DeviceInfo
import com.norteria.smarton.data.roomdb.model.PushInfo
import com.norteria.smarton.data.roomdb.model.SmartTalkInfo

/**
 * Version 1 is what Room compares the stored schema against. exportSchema = false stops Room from
 * writing a schema file at build time.
 */
@Database(
        entities = [DeviceInfo::class, PushInfo::class, SmartTalkInfo::class],
        version = 1,
        exportSchema = false
)
abstract class RoomInstance : RoomDatabase() {
    // Dao 생성
    abstract fun deviceInfoDao() : DeviceInfoDao
    abstract fun pushInfoDao() : PushInfoDao
    abstract fun smartTalkInfoDao() : SmartTalkInfoDao


    // 싱글턴으로 생성
    companion object {
        @Volatile
        private var INSTANCE: RoomInstance? = null
        /**
         * Only the context given on the first call is used to build the database, and contexts
         * passed later are ignored.
         */
        fun getInstance(context: Context): RoomInstance? {
            // The first check runs without the lock; the second, inside it, lets only one thread
            // build the database.
            if (INSTANCE == null) {
                synchronized(RoomInstance::class) {
                    // If the stored schema version differs and no migration is supplied, Room
                    // drops and recreates the tables, so their data is lost.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                            context, RoomInstance::class.java, "tg_db")
                            .fallbackToDestructiveMigration()
                            .build()
                }
            }
            return INSTANCE
        }
    }
}
