/*
 * Completes the clearing of older requests: it saves the given time under pref_last_cr_log_time
 * and then passes the cancelled request list to the callback.
 */
package app.sync.work

import android.content.Context
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import reflect.holders.ObjectRef
import app.prefs.PrefsStore
import io.reactivex.rxjava3.functions.Action

class StoreLogTimeTask(
    private val time: String,
    private val callback: (Context, List<PendingRequestEntity>) -> Unit,
    private val context: Context,
    private val cancelledRequests: ObjectRef<List<PendingRequestEntity>>
) : Action {

    override fun run() {
        // If preferences are unavailable the time is not stored, but the callback still runs.
        PrefsStore.preferences?.edit()?.apply {
            putString(
                "pref_last_cr_log_time",
                time
            )
            apply()
        }
        callback(context, cancelledRequests.value)
    }
}
