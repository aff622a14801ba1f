package com.melvetro.sync

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import app.prefs.PrefsStore
import com.melvetro.sync.apps.data.db.AppsDbService
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.DeviceInfoEntity
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import com.melvetro.sync.workers.FetchSystemInfoWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FetchSystemInfoWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = RoomDatabaseService.getInstance(app)
    private val events = SyncEvents()

    @Test
    fun aFailedSyncPastTheAttemptLimitEndsWithoutGatheringData() {
        Sync.initialize(app)
        events.register()
        offMain {
            db.syncRequestDao().insert(SyncRequestEntity("c1", "fetch-1", "3", syncTime = "", syncState = "FAILED"))
            db.deviceInfoDao().insert(DeviceInfoEntity("c1", "fetch-1", "", "d1", "", "", "", "", "", "", "", "", ""))
        }
        val worker = TestListenableWorkerBuilder.from(app, FetchSystemInfoWorker::class.java)
            .setRunAttemptCount(PrefsStore.getMaxAttemptCount())
            .setInputData(workDataOf("UserId" to "c1", "SyncId" to "fetch-1", "sync_list" to intArrayOf(3)))
            .build()

        assertTrue(awaitMain(worker.startWork()) is ListenableWorker.Result.Failure)
        assertEquals("retry_limit_reached", events.failures.last()["error"])
        assertNull(offMain { db.deviceInfoDao().fetchDeviceInfo("fetch-1") })
        assertNull(offMain { AppsDbService.getInstance(app).getAppsMetadataDao().getAppsMetadata("fetch-1") })
        assertEquals("FAILED", offMain { db.syncRequestDao().getSyncState("fetch-1") })
    }
}
