/*
 * Handles an upload stream error: it reports a failed sync_api POST event and notifies any sync
 * listener, then logs the error and passes the reason and exception back through the worker and
 * the shared holders.
 */
package app.sync.callbacks

import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.workers.UploadWorker
import app.sync.work.SyncReporter
import reflect.holders.BooleanRef
import reflect.holders.ObjectRef
import io.reactivex.rxjava3.functions.Consumer

class UploadErrorHandler<T>(val worker: UploadWorker, val status: BooleanRef, val errorHolder: ObjectRef<Exception?>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        var reason = ""
        try {
            // Reporting is best-effort, and any failure here is swallowed so the error is still
            // recorded below.
            SyncReporter.notifySyncEvent(
                worker.applicationContext, SyncReporter.putResultLog(worker.getUserParams(), "sync_api",
                    "POST", "failure", throwable.localizedMessage?.take(99) ?: ""))
            SyncUtils.getSyncListener()?.onSyncException(throwable)
        } catch (ignored: Throwable) {
        }

        Logger.logError(worker.tag, "Exception: " + throwable.localizedMessage)
        Logger.logStackTrace(throwable as Exception)
        reason = throwable.localizedMessage ?: ""
        worker.lastError = reason
        errorHolder.value = throwable
        // Tells whoever reads the shared holder that the upload failed.
        status.value = false
    }

}
