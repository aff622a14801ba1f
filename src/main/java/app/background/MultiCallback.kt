/*
 * onSuccess ignores type and invokes target as a one-argument function with the result. run() acts
 * only for type 1, logging target as a processed request ID, and any other type does nothing.
 */
package app.background

import com.melvetro.sync.common.log.Logger
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.rxjava3.functions.Action

/**
 * One object serves two callback interfaces. run() branches on type.
 */
class MultiCallback(
    val target: Any?,
    val type: Int
) : Action, OnSuccessListener<Any?> {

    public override fun onSuccess(obj: Any?) {
        when (type) {
            else -> {
                (target as (Any?) -> Any?).invoke(obj)
            }
        }
    }

    public override fun run() {
        when (type) {
            1 -> {
                val pendingRequestId = target as String
                Logger.logDebug("WorkerUtils", "Request ID $pendingRequestId processed.")
            }

        }
    }
}
