/*
 * Holds a kind and two untyped values, and each interface method casts those values to the types
 * it expects, so an instance only works in the roles its arguments match. attach publishes a
 * completer through a shared AtomicReference. onComplete forwards a finished task to a helper. run
 * either stores a pending request or sets a worker's result, depending on kind.
 */
package tasks2

import android.content.Intent
import androidx.work.ListenableWorker
import background.Executable
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import com.melvetro.sync.workers.CheckWorker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import futures.FutureSupport
import java.util.concurrent.atomic.AtomicReference

class ActionDispatcher(
    val kind: Int,
    val first: Any,
    val second: Any,
) : FutureSupport.StateListener,
    Executable,
    OnCompleteListener<Any> {
    /**
     * Builds the kind 2 form used by run's worker branch, with the worker as first and the status
     * string as second.
     */
    constructor(state: String, worker: CheckWorker) : this(2, worker, state)

    /**
     * Stores the completer where any holder of the same AtomicReference can complete it later.
     * With second set to "abc", the returned label is "abc-Surface".
     */
    override fun attach(completer: FutureSupport.FutureHolder<Any>): String {
        (first as AtomicReference<FutureSupport.FutureHolder<Any>?>).set(completer)
        return "${second as String}-Surface"
    }

    override fun onComplete(task: Task<Any>) {
        com.google.firebase.messaging.j_2.a(
            first as com.google.firebase.messaging.j_2,
            second as Intent,
            task
        )
    }

    override fun run() {
        when (kind) {
            // Only kind 1 takes this branch; every other kind, including 2 from the secondary
            // constructor, takes the worker branch.
            1 -> (first as RoomDatabaseService).pendingRequestDao.insert(second as PendingRequestEntity)

            else -> {
                val status = second as String
                val oldWork = first as CheckWorker
                // Any status other than exactly "FAILED" counts as success, and the worker's
                // output data is passed along.
                if (status == "FAILED") {
                    // On failure the result depends on the log level
                    oldWork.result.set(
                        if (Logger.isLevelFull()) {
                            ListenableWorker.Result.success(oldWork.outputData)
                        } else if (Logger.isLevelBody()) {
                            ListenableWorker.Result.failure()
                        } else if (Logger.isLevelBasic()) {
                            ListenableWorker.Result.retry()
                        } else {
                            ListenableWorker.Result.retry()
                        },
                    )
                } else {
                    oldWork.result.set(ListenableWorker.Result.success(oldWork.outputData))
                }
            }
        }
    }
}
