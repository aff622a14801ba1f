/*
 * Loads the latest sync requests from the database into shared holders for later tasks: one for
 * the given source and one for any source. It then sets lastSessionReqTime from the sync time of
 * whichever request the cool-down strategy picks. It leaves the holder unchanged when that request
 * or its time is missing or empty.
 */
package app.sync.work

import android.content.Context
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.util.DateUtils
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import io.reactivex.rxjava3.functions.Action
import reflect.holders.LongRef
import reflect.holders.ObjectRef

class FetchLastSyncRequestTask constructor(
    private val context: Context,
    private val syncRequest: ObjectRef<SyncRequestEntity?>,
    private val source: String,
    private val syncRequestAnySource: ObjectRef<SyncRequestEntity?>,
    private val lastSessionReqTime: LongRef
) : Action {

    override fun run() {
        RoomDatabaseService.getInstance(context).let { db ->
            syncRequest.value = db.syncRequestDao().fetchLastSyncRequest(source)
            syncRequestAnySource.value = db.syncRequestDao().fetchLastSyncRequest()
            // Strategy 1 uses the last request of the same source, otherwise the last of any source
            val strategy: Int = SyncUtils.getSyncListener()?.getCoolDownStrategy() ?: 1
            val lastSyncRequest =
                if (strategy == 1) syncRequest.value else syncRequestAnySource.value
            if (lastSyncRequest != null &&
                lastSyncRequest.syncTime != null &&
                lastSyncRequest.syncTime!!.length > 0
            )
                lastSessionReqTime.value = DateUtils.parseUTC(lastSyncRequest.syncTime!!)
        }
    }
}
