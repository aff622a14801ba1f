/*
 * Fetches CANCELLED pending requests whose time falls after the last logged time and at or before
 * a given time, then stores the list in an ObjectRef holder.
 */
package app.cancelsync

import android.content.SharedPreferences
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.dao.PendingRequestDao
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import com.google.gson.Gson
import reflect.holders.ObjectRef
import app.prefs.PrefsStore
import io.reactivex.rxjava3.functions.Action

// As a task it loads the cancelled requests into the captured holder.
class CancelledRequestTask(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?
) : Action {

    /**
     * The fields must be, in order, the ObjectRef holder, the RoomDatabaseService and the upper
     * time bound; any other type throws on the casts below.
     */
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        val cancelledRequests = first as ObjectRef<List<PendingRequestEntity>?>
        val db = second as RoomDatabaseService
        val time = third as String
        val gson: Gson = Gson()
        val dao: PendingRequestDao = db.pendingRequestDao()
        val prefs: SharedPreferences? = PrefsStore.preferences
        // The lower bound falls back to "0" when preferences are missing or pref_last_cr_log_time
        // was never stored.
        cancelledRequests.value = dao.getCancelledRequests(time,
            "CANCELLED", prefs?.getString("pref_last_cr_log_time", "0") ?: "0")
    }
}
