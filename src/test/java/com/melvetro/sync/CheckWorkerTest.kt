package com.melvetro.sync

import org.robolectric.RuntimeEnvironment
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.workers.CheckWorker
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.prefs.PrefsStore

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSyncApp::class)
class CheckWorkerTest {
    private val app = RuntimeEnvironment.getApplication() as TestSyncApp
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        SyncUtils.setSyncListener(app as com.melvetro.sync.common.callbacks.SyncListener)
        PrefsStore.init(app)
        PrefsStore.preferences!!.edit().clear().commit()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun runCheck(syncId: String, userId: String = "c1"): ListenableWorker.Result {
        val worker = TestListenableWorkerBuilder.from(app, CheckWorker::class.java)
            .setInputData(workDataOf("UserId" to userId, "SyncId" to syncId, "syncSource" to "app",
                "syncApiUrl" to server.url("/sync/").toString()))
            .build()
        return awaitMain(worker.startWork())
    }

    @Test
    fun checkStoresTheRequestAndReadsTheLastSyncTimes() {
        server.enqueue(MockResponse().setBody("""{"code":200,"msg":"ok","model":{"lastSyncTime":"2024-01-02T03:04:05+0000"}}"""))

        val result = runCheck("check-1")

        assertTrue(result is ListenableWorker.Result.Success)
        assertEquals("PROGRESS", result.outputData.getString("syncState"))
        assertEquals(1704164645000L, result.outputData.getLong("lastSyncTime", 0))
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertTrue(request.path!!.startsWith("/sync?deviceid="))
        val row = offMain { RoomDatabaseService.getInstance(app).syncRequestDao().getSyncReqEntity("check-1")!! }
        assertEquals("PENDING", row.syncState)
        assertEquals("app", row.source)
    }

    @Test
    fun anInvalidSessionFailsTheRequest() {
        server.enqueue(MockResponse().setBody("""{"code":449,"msg":"expired"}"""))

        val result = runCheck("check-2")

        // The log level is NONE, so a failure asks WorkManager to retry.
        assertTrue(result is ListenableWorker.Result.Retry)
        awaitMain { offMain { RoomDatabaseService.getInstance(app).syncRequestDao().getSyncState("check-2") } == "FAILED" }
        assertEquals("GET_FAILED", app.failures.last()["error"])
    }

    @Test
    fun aBlankUserIdFailsAtOnce() {
        val result = runCheck("check-3", userId = "")

        assertTrue(result is ListenableWorker.Result.Failure)
        assertEquals("user_id_blank", app.failures.last()["error"])
        assertEquals(0, server.requestCount)
    }
}
