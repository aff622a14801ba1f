package app.pending

import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import io.reactivex.rxjava3.functions.Action
import reflect.holders.ObjectRef

/**
 * Loads the oldest request still waiting (status PENDING) into the holder, or null when none is.
 */
class PendingDataSource(
    private val pendingData: ObjectRef<PendingRequestEntity?>,
    private val db: RoomDatabaseService
) : Action {
    override fun run() {
        pendingData.value = db.pendingRequestDao().fetchRequest("PENDING")
    }
}
