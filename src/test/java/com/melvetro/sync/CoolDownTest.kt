package com.melvetro.sync

import app.sync.work.CoolDownCheckTask
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import reflect.holders.LongRef
import reflect.holders.ObjectRef

class CoolDownTest {
    private fun decide(minutesAgo: Long, lastState: String?): Boolean {
        var decision: Boolean? = null
        val lastTime = LongRef().apply { value = if (minutesAgo < 0) 0L else System.currentTimeMillis() - minutesAgo * 60_000 }
        val last = ObjectRef<SyncRequestEntity?>().apply {
            value = lastState?.let { SyncRequestEntity("c1", "s1", "3", syncTime = "", syncState = it) }
        }
        CoolDownCheckTask(lastTime, 720, { decision = it }, last).run()
        return decision!!
    }

    @Test
    fun aSessionSyncWaitsOutTheCoolDownWindow() {
        assertEquals(false, decide(60, "SUCCESS"))
        assertEquals(true, decide(721, "SUCCESS"))
        assertEquals(true, decide(60, "FAILED"))
        assertEquals(true, decide(-1, null))
    }
}
