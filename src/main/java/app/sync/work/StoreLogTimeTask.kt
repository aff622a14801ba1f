package app.sync.work

import android.content.Context
import reflect.holders.ObjectRef
import app.prefs.PrefsStore
import actions.Executable

class StoreLogTimeTask(
    private val time: String,
    private val callback: (Context, List<CanceledSyncRequestPayload>) -> Unit,
    private val context: Context,
    private val cancelledRequests: ObjectRef<List<CanceledSyncRequestPayload>>
) : Executable {

    override fun run() {
        // If preferences are unavailable, the time is not stored, but the callback still runs.
        PrefsStore.preferences?.edit()?.apply {
            putString(
                "pref_last_cr_log_time",
                time
            )
            // apply() writes asynchronously.
            apply()
        }
        callback(context, cancelledRequests.value)
    }
}
