package app.pending

import com.melvetro.sync.data.db.RoomDatabaseService
import io.reactivex.rxjava3.functions.Action

/**
 * Records the state a pending request ended in (e.g. PROCESSED, COOLED_DOWN).
 */
class PendingStatusTask(
    private val db: RoomDatabaseService,
    private val requestId: String,
    private val state: String
) : Action {
    override fun run() {
        db.pendingRequestDao().updateStatus(requestId, state)
    }
}
