/*
 * An RxJava Action that marks the worker's sync request FAILED in the database, with the exception
 * message passed through StringUtils.handleNull.
 */
package app.sync.callbacks

import com.melvetro.sync.common.util.StringUtils
import com.melvetro.sync.workers.UploadWorker
import io.reactivex.rxjava3.functions.Action

class UploadFailureTask(val worker: UploadWorker, val exception: Exception) : Action {
    override fun run() {
        worker.database.syncRequestDao().setSyncStateWithError(worker.syncId, "FAILED", StringUtils.handleNull(exception.localizedMessage))
    }
}
