package com.melvetro.sync

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PrepareInfoEntity
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import com.melvetro.sync.workers.UploadWorker
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UploadWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val db get() = RoomDatabaseService.getInstance(app)

    @Before
    fun setUp() {
        syncSetUp(server)
        SyncUtils.setSyncListener(app)
    }

    @After
    fun tearDown() = syncTearDown(server)

    /** A prepared sync (request row, DATA_READY file row and the file) and the worker's result. */
    private fun runUpload(syncId: String): ListenableWorker.Result {
        val file = File(app.filesDir, "$syncId.zip").apply { writeText("sync data") }
        offMain {
            db.syncRequestDao().insert(SyncRequestEntity("c1", syncId, "3", deviceId = "dev1", syncTime = "", syncState = "PREPARED"))
            db.prepareInfoDao().insert(PrepareInfoEntity("c1", syncId, "t", file.absolutePath, file.name, "DATA_READY"))
        }
        val worker = TestListenableWorkerBuilder.from(app, UploadWorker::class.java)
            .setInputData(workDataOf("UserId" to "c1", "SyncId" to syncId, "syncStorageUid" to "uid",
                "syncStorageUrl" to server.url("/storage/").toString(), "syncApiUrl" to server.url("/sync/").toString(),
                "syncStorageType" to "storage_type_firebase"))
            .build()
        return awaitMain(worker.startWork())
    }

    @Test
    fun aNetworkErrorOnTheSyncInfoIsRetried() {
        server.enqueue(MockResponse().setBody("""{"name":"uid/appSync/dev1/up-3.zip","downloadTokens":"tok3","size":"9"}"""))
        repeat(4) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)) }

        val result = runUpload("up-3")

        assertTrue(result is ListenableWorker.Result.Retry)
        awaitMain { offMain { db.syncRequestDao().getSyncState("up-3") } == "FAILED" }
        val row = offMain { db.syncRequestDao().getSyncReqEntity("up-3")!! }
        assertTrue(row.errorMessage.startsWith("No retries left"))
    }
}
