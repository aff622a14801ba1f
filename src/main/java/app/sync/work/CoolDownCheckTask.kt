/*
 * Decides whether a sync may run now, given the time of the last session request and a cool-down
 * window, and passes the answer to triggerSync.
 */
package app.sync.work

import com.melvetro.sync.common.util.DateUtils
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import io.reactivex.rxjava3.functions.Action
import reflect.holders.LongRef
import reflect.holders.ObjectRef

class CoolDownCheckTask(
    private val lastSessionReqTime: LongRef,
    private val coolDownMinutes: Int,
    private val triggerSync: (Boolean) -> Unit,
    private val syncRequestAnySource: ObjectRef<SyncRequestEntity?>
) : Action {

    override fun run() {
        if (lastSessionReqTime.value != 0L) {
            val currentTimeStamp = DateUtils.currentTimeStamp
            // coolDownMinutes converted to milliseconds
            val cooledDown = currentTimeStamp - lastSessionReqTime.value > coolDownMinutes.toLong() * 60L * 1000L
            // Example: coolDownMinutes 30 gives 1,800,000 ms. A request 10 minutes old still
            // allows the sync if no last request of any source exists or its state is FAILED.
            if (cooledDown || syncRequestAnySource.value == null || syncRequestAnySource.value?.syncState == "FAILED") {
                triggerSync(true)
            } else {
                triggerSync(false)
            }
        } else {
            // A zero time means no earlier request time was found, so the sync is allowed.
            triggerSync(true)
        }
    }
}
