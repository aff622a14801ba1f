package com.melvetro.sync

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.melvetro.sync.apps.data.db.AppsDbService
import com.melvetro.sync.apps.data.db.entity.AppInfoEntity
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import com.melvetro.sync.data.db.entity.PrepareInfoEntity
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncDaoTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, RoomDatabaseService::class.java)
        .allowMainThreadQueries().build()

    private fun request(syncId: String, source: String, syncTime: String, state: String) =
        SyncRequestEntity("c1", syncId, "2,3", source = source, syncTime = syncTime, syncState = state)

    @Test
    fun syncRequestsAreStoredUpdatedBySyncIdAndQueried() {
        val dao = db.syncRequestDao()
        dao.insertAll(listOf(request("s1", "session", "100", "SUCCESS"), request("s2", "app", "200", "SUCCESS")))
        dao.setSyncStateWithError("s1", "FAILED", "boom")
        dao.setSyncTotalNumOfSMS("s2", "10", "4", "1", "t")

        assertEquals("FAILED", dao.getSyncState("s1"))
        assertEquals("boom", dao.getSyncReqEntity("s1")!!.errorMessage)
        assertEquals("4", dao.getSyncReqEntity("s2")!!.numSyncSms)
        assertEquals("s1", dao.fetchLastSyncRequest("session")!!.syncId)
        assertEquals("s2", dao.fetchLastSyncRequest()!!.syncId)
        assertEquals(200L, dao.getLastSyncTime("SUCCESS"))
        assertEquals("s1", dao.getLastSyncId())
        dao.delete(request("s1", "", "", ""))
        assertEquals(listOf("s2"), dao.fetchAllData().map { it.syncId })
    }

    @Test
    fun pendingRequestsMoveThroughTheirStatuses() {
        val dao = db.pendingRequestDao()
        dao.insert(PendingRequestEntity(0, "c1", "100", "{}", "PENDING", "1.3.2", "1"))
        dao.insert(PendingRequestEntity(0, "c1", "300", "{}", "PENDING", "1.3.2", "1"))
        val first = dao.fetchRequest("PENDING")!!
        assertEquals("100", first.time)

        dao.updateStatus(first.requestId.toString(), "PROCESSED")
        dao.clearOlderRequests("400", "CANCELLED", listOf("PENDING"))

        assertNull(dao.fetchRequest("PENDING"))
        assertEquals(listOf("300"), dao.getCancelledRequests("400", "CANCELLED", "0").map { it.time })
    }

    @Test
    fun prepareInfoAndAppsTablesKeepOneRowPerKey() {
        db.prepareInfoDao().insert(PrepareInfoEntity("c1", "s1", "t", "/f", "f.zip", "DATA_READY"))
        db.prepareInfoDao().update(PrepareInfoEntity("c1", "s1", "t", "/f", "f.zip", "DATA_UPLOADED"))
        assertEquals("DATA_UPLOADED", db.prepareInfoDao().getData("s1")!!.status)

        val apps = Room.inMemoryDatabaseBuilder(context, AppsDbService::class.java).allowMainThreadQueries().build()
        apps.getAppInfoDao().insertAll(listOf(AppInfoEntity("c1", "s1", "a.b"), AppInfoEntity("c1", "s2", "a.b")))
        apps.getAppInfoDao().deleteDataOf("s1")
        assertEquals(listOf("s2"), apps.getAppInfoDao().fetchAllApps().map { it.syncId })
    }
}
