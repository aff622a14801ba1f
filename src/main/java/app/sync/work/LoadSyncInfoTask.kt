/*
 * Reads the start time and prepare info for a sync id into shared holders, which
 * CheckMaxSyncTimeTask reads afterwards. With an empty sync id nothing is read and both holders
 * keep their values.
 */
package app.sync.work

import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PrepareInfoEntity
import io.reactivex.rxjava3.functions.Action
import reflect.holders.ObjectRef

class LoadSyncInfoTask constructor(
    private val syncId: String,
    private val syncStartTime: ObjectRef<String?>,
    private val db: RoomDatabaseService,
    private val dataInfo: ObjectRef<PrepareInfoEntity?>
) : Action {

    override fun run() {
        if (syncId.length > 0) {
            syncStartTime.value = db.syncRequestDao().getSyncStartTime(syncId)
            dataInfo.value = db.prepareInfoDao().getData(syncId)
        }
    }
}
