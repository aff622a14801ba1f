package com.melvetro.sync.apps.data.db

import android.content.Context
import androidx.lifecycle.u_2
import com.melvetro.sync.apps.data.db.dao.AppInfoDao
import com.melvetro.sync.apps.data.db.dao.AppsMetadataDao
import r2.l_2
import r2.m_2

abstract class AppsDbService : m_2() {
    val databaseExists = u_2<Boolean>()

    abstract fun getAppInfoDao() : AppInfoDao
    abstract fun getAppsMetadataDao() : AppsMetadataDao

    companion object {
        @Volatile
        private var INSTANCE: AppsDbService? = null
        /**
         * One shared instance per process; the lock stops concurrent first calls from building it
         * twice.
         */
        fun getInstance(context: Context): AppsDbService {
            synchronized(this) {
                if (INSTANCE == null) {
                    val dbName = "sync-apps-db"
                    val builder = l_2.a(context.applicationContext,
                            AppsDbService::class.java, dbName)
                    // destructive-migration fallback flags
                    builder.l = false
                    builder.m = true
                    INSTANCE = builder.b() as AppsDbService
                    val instance = INSTANCE
                    if (instance != null) {
                        if (context.applicationContext .getDatabasePath(dbName).exists()) {
                            // Set only when the file is already on disk; otherwise nothing here
                            // sets the value.
                            instance.databaseExists.i(true)
                        }
                    }
                }
                return INSTANCE as AppsDbService
            }
        }
    }

}
