package com.melvetro.sync

import org.robolectric.RuntimeEnvironment
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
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
import app.prefs.PrefsStore

@RunWith(RobolectricTestRunner::class)
class CheckWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val events = SyncEvents()

    @Before
    fun setUp() {
        syncSetUp(server)
        events.register()
        PrefsStore.init(app)
        PrefsStore.preferences!!.edit().clear().commit()
    }

    @After
    fun tearDown() = syncTearDown(server)

    private fun runCheck(syncId: String, userId: String = "c1"): ListenableWorker.Result {
        val worker = TestListenableWorkerBuilder.from(app, CheckWorker::class.java)
            .setInputData(workDataOf("UserId" to userId, "SyncId" to syncId, "syncSource" to "app",
                "syncApiUrl" to server.url("/sync/").toString()))
            .build()
        return awaitMain(worker.startWork())
    }

    @Test
    fun anInvalidSessionFailsTheRequest() {
        server.enqueue(MockResponse().setBody("""{"code":449,"msg":"expired"}"""))

        val result = runCheck("check-2")

        // The log level is NONE, so a failure asks WorkManager to retry.
        assertTrue(result is ListenableWorker.Result.Retry)
        awaitMain { offMain { RoomDatabaseService.getInstance(app).syncRequestDao().getSyncState("check-2") } == "FAILED" }
        assertEquals("GET_FAILED", events.failures.last()["error"])
    }

    @Test
    fun aBlankUserIdFailsAtOnce() {
        val result = runCheck("check-3", userId = "")

        assertTrue(result is ListenableWorker.Result.Failure)
        assertEquals("user_id_blank", events.failures.last()["error"])
        assertEquals(0, server.requestCount)
    }
}
