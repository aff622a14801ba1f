/*
 * Re-runs a stored pending request. The JSON in its requests field is parsed into a SyncBuilder,
 * and Sync is initialised with a SyncTriggerLambda that starts it. Nothing happens when the holder
 * is empty.
 */
package app.sync.work

import android.content.Context
import com.melvetro.sync.Sync
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import com.melvetro.sync.data.model.SyncBuilder
import io.reactivex.rxjava3.functions.Action
import reflect.holders.ObjectRef

class RetryPendingRequestTask(private val context: Context, private val pendingRequest: ObjectRef<PendingRequestEntity?>) :
    Action {

    override fun run() {
        pendingRequest.value?.let { obj ->
            val requestBody =
                SyncReporter.gson.fromJson(obj.requests, SyncBuilder::class.java)
            Sync.init(context, SyncTriggerLambda(context, requestBody, pendingRequest))
        }
    }
}
