package com.melvetro.sync

import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.sync.work.SyncReporter
import com.google.gson.JsonParser
import com.melvetro.sync.common.util.Constants
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.prefs.PrefsStore

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db get() = RoomDatabaseService.getInstance(app)

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        Sync.initialize(app)
        PrefsStore.preferences!!.edit().clear().putString("pref_user_id", "c1").commit()
    }

    @After
    fun tearDown() {
        offMain { db.clearAllTables() }
    }

    private fun syncWork(): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(Constants.SYNC_REQUEST_WORK).get()

    @Test
    fun aProcessedSyncRetriesTheNextPendingRequest() {
        offMain {
            db.pendingRequestDao().insert(
                PendingRequestEntity(0, "c1", "100", """{"source":"push","sourceId":"9","triggerType":"soft"}""", "PENDING", "1.3.2", "1")
            )
        }

        SyncReporter.syncProcessed(app)

        awaitMain { syncWork().isNotEmpty() }
        assertEquals("push", PrefsStore.preferences!!.getString("pref_source", ""))
        assertEquals("9", PrefsStore.preferences!!.getString("pref_source_id", ""))
    }

    @Test
    fun deviceMetadataAndClearData() {
        val metadata = JsonParser.parseString(Sync.getInstance()!!.getDeviceMetadata()).asJsonObject
        assertTrue(metadata.has("deviceId"))
        assertEquals(android.os.Build.MODEL, metadata.get("model").asString)

        offMain { db.syncRequestDao().insert(SyncRequestEntity("c1", "clear-1", "3", syncTime = "")) }
        Sync.getInstance()!!.clearData(app)

        awaitMain { offMain { db.syncRequestDao().getSyncReqEntity("clear-1") } == null }
        assertNull(offMain { db.syncRequestDao().getSyncReqEntity("clear-1") })
        assertEquals("", PrefsStore.defaultUserId())
        assertTrue(Sync.clearAllData)
    }
}
