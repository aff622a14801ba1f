/*
 * Runs once Sync is initialised and decides how to start the sync. Session builders go through a
 * cool-down check whose result CoolDownResultHandler acts on. Builders of every other source
 * trigger the sync directly.
 */
package app.sync.work

import android.content.Context
import com.melvetro.sync.Sync
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import com.melvetro.sync.data.model.SyncBuilder
import reflect.holders.ObjectRef

class SyncTriggerLambda(
    val context: Context,
    val builder: SyncBuilder,
    val pendingRequest: ObjectRef<PendingRequestEntity?>
) : Function0<Unit> {

    override fun invoke() {
        // Session requests go through the cool-down check unless the window is disabled (-1)
        if (builder.source == "session") {
            // Without a listener the window is 720 minutes (12 hours). The early return below
            // keeps the sync from being triggered a second time here.
            val minutes = SyncUtils.getSyncListener()?.getCoolDownWindow() ?: 12 * 60
            if (minutes != -1) {
                SyncReporter.syncWithTrigger(
                    context, minutes, builder.source,
                    CoolDownResultHandler(context, builder, pendingRequest)
                )
                return
            }
        }
        Sync.getInstance()?.triggerSync(context, builder)
    }

}
