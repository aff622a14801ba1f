/*
 * Handles the result of the cool-down check. True starts a sync with the builder through the Sync
 * instance. False reports the builder with the pending request's time and records the COOLED_DOWN
 * state instead.
 */
package app.sync.work

import android.content.Context
import com.melvetro.sync.Sync
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import com.melvetro.sync.data.model.SyncBuilder
import reflect.holders.ObjectRef

class CoolDownResultHandler(
    private val context: Context,
    private val builder: SyncBuilder,
    private val pendingRequest: ObjectRef<PendingRequestEntity?>
) : Function1<Boolean, Unit> {

    override fun invoke(success: Boolean) {
        if (success) {
            Sync.getInstance()?.triggerSync(context, builder)
        } else {
            SyncReporter.reportSyncBuilder(
                context, builder,
                true, pendingRequest.value?.time
            )
            SyncReporter.syncState(context, "COOLED_DOWN")
        }
    }
}
