package app.install.referrer

import android.content.Context
import app.sync.work.SyncTriggerLambda
import com.melvetro.sync.Sync
import com.melvetro.sync.data.model.SyncBuilder
import reflect.holders.ObjectRef

/**
 * A sync the page asks for (bridge startSync): the Sync SDK is set up if needed, then the
 * request goes through the same trigger as a retried request (with the session cool-down).
 */
object SyncLauncher {
    @JvmStatic
    fun startSync(context: Context, source: String, sourceId: String, syncList: String, triggerType: String) {
        val builder = SyncBuilder(source, sourceId, triggerType)
        Sync.init(context, SyncTriggerLambda(context, builder, ObjectRef()))
    }
}
