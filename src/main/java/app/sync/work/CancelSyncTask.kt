/*
 * Marks a sync as cancelled in the database when run as an RxJava Action. The sync request row for
 * syncId always gets state CANCELLED. The pending request for sessionId gets the same status only
 * when a session id was given.
 */
package app.sync.work

import android.content.Context
import com.melvetro.sync.data.db.RoomDatabaseService
import io.reactivex.rxjava3.functions.Action

class CancelSyncTask(
    private val context: Context,
    private val syncId: String,
    private val sessionId: String?
) : Action {

    override fun run() {
        RoomDatabaseService.getInstance(context).let { roomDatabase: RoomDatabaseService ->
            roomDatabase.syncRequestDao().setSyncState(
                syncId,
                "CANCELLED"
            )
            if (sessionId != null)
                roomDatabase.pendingRequestDao().updateStatus(
                    sessionId,
                    "CANCELLED"
                )
        }
    }
}
