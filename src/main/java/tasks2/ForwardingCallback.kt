package tasks2

import android.content.Context
import background.Executable
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.workers.CheckWorker
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnSuccessListener
import futures.FutureSupport
import ui.PlayIntegrity

/**
 * Each method casts delegate to a different type, so call only the method whose type matches the
 * delegate; any other call throws ClassCastException.
 */
class ForwardingCallback(val delegate: Any) :
    FutureSupport.StateListener,
    Executable,
    OnCanceledListener,
    OnSuccessListener<Any> {
    override fun attach(innerCompleter: FutureSupport.FutureHolder<Any>): String {
        (delegate as androidx.camera.view.e_2).k.set(innerCompleter)
        return "textureViewImpl_waitForNextFrame"
    }

    override fun run() {
        val worker = delegate as CheckWorker
        // A failure while building or sending the event is swallowed, so fetchLastSyncInfo still
        // runs.
        runCatching {
            val details = mutableMapOf<String, Any>()
            details["label"] = "sync_process"
            details["syncId"] = worker.syncId
            details["source"] = worker.syncSource
            details["sourceId"] = worker.syncSourceId
            details["triggerType"] = worker.syncTriggerType
            details["attemptCount"] = worker.runAttemptCount

            // If no sync listener is set, no event is sent.
            SyncUtils.syncListener?.onSyncEvent("sync_fw", details)
        }
        worker.fetchLastSyncInfo()
    }

    override fun onCanceled() {
        PlayIntegrity.logEvent(
            delegate as Context,
            "Integrity Token Request Canceled",
            "canceled",
            "pi_integrity_token"
        )
    }

    override fun onSuccess(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        val callback = delegate as (Any?) -> Unit
        callback(result)
    }
}
