package app.sync.callbacks

import com.melvetro.sync.common.util.StringUtils
import com.melvetro.sync.workers.UploadWorker
import gk.a_2

class UploadFailureTask(val worker: UploadWorker, val exception: Exception) : a_2 {
    override fun run() {
        // Marks this sync as FAILED and stores the exception's localized message as the error.
        worker.database.syncDao().setSyncStateWithError(worker.syncId, "FAILED", StringUtils.handleNull(exception.localizedMessage))
    }
}
