package com.melvetro.sync.data.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.melvetro.sync.data.db.dao.DeviceInfoDao
import com.melvetro.sync.data.db.dao.PendingRequestDao
import com.melvetro.sync.data.db.dao.PrepareInfoDao
import com.melvetro.sync.data.db.dao.SyncRequestDao

/**
 * The sync SDK's database: sync requests, prepared files, device info and pending requests.
 */
abstract class RoomDatabaseService : RoomDatabase() {
    abstract fun syncRequestDao(): SyncRequestDao

    abstract fun prepareInfoDao(): PrepareInfoDao

    abstract fun deviceInfoDao(): DeviceInfoDao

    abstract fun pendingRequestDao(): PendingRequestDao

    companion object {
        @Volatile
        private var INSTANCE: RoomDatabaseService? = null

        /**
         * One shared instance per process, built on the first call.
         */
        @JvmStatic
        fun getInstance(context: Context): RoomDatabaseService {
            synchronized(this) {
                return INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext, RoomDatabaseService::class.java, "sync-db"
                ).fallbackToDestructiveMigration().build().also { INSTANCE = it }
            }
        }
    }
}
