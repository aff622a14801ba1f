/*
 * Gives the app one shared Room database for app records and sync metadata, created on the first
 * getInstance call inside a lock and reused after that. A schema change that has no migration
 * wipes the data instead of failing.
 */
package com.melvetro.sync.apps.data.db

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import androidx.room.RoomDatabase
import com.melvetro.sync.apps.data.db.dao.AppInfoDao
import com.melvetro.sync.apps.data.db.dao.AppsMetadataDao

abstract class AppsDbService : RoomDatabase() {
    /**
     * Only ever receives true, and only when the database file is on disk right after the instance
     * is built; otherwise observers see no value.
     */
    val databaseExists = MutableLiveData<Boolean>()

    abstract fun getAppInfoDao() : AppInfoDao
    abstract fun getAppsMetadataDao() : AppsMetadataDao

    companion object {
        @Volatile
        private var INSTANCE: AppsDbService? = null
        fun getInstance(context: Context): AppsDbService {
            // The lock covers both the null check and the creation, so two threads racing on first
            // use still build one instance.
            synchronized(this) {
                if (INSTANCE == null) {
                    val dbName = "sync-apps-db"
                    val builder = Room.databaseBuilder(context.applicationContext,
                            AppsDbService::class.java, dbName)
                    // destructive-migration fallback flags
                    builder.fallbackToDestructiveMigration()
                    INSTANCE = builder.build() as AppsDbService
                    val instance = INSTANCE
                    if (instance != null) {
                        if (context.applicationContext .getDatabasePath(dbName).exists()) {
                            instance.databaseExists.postValue(true)
                        }
                    }
                }
                return INSTANCE as AppsDbService
            }
        }
    }

}
