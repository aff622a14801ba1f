package app.background

import app.sync.work.SyncReporter
import checks.ViewLogger
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.callbacks.SyncListener
import com.melvetro.sync.common.util.WorkerExt
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.workers.CheckWorker
import com.google.android.gms.tasks.OnSuccessListener
import futures.FutureSupport
import reactive.Action
import scheduling.StoreLock
import app.prefs.PrefsStore
import tasks.TaskRunner
import uploads.SyncRepository

/**
 * Target and kind are read per callback. Kind 3 clears the database in run(); kind 0 selects
 * ConsentActivity in attachCompleter, and any other kind selects SessionProcessorSurface.
 */
class SyncCallbackAdapter(val target: Any, val kind: Int) : FutureSupport.Resolver, TaskRunner.Task, Action, StoreLock.Executable, OnSuccessListener<Any?> {
    override fun onSuccess(input: Any?) {
        @Suppress("UNCHECKED_CAST")
        target as Function1<Any?, Any?>
        target.invoke(input)
    }

    override fun run() {
        when (kind) {
            3 -> {
                target as RoomDatabaseService
                target.clearAllTables()
            }
            else -> {
                target as CheckWorker
                // Gives up once the retry limit is reached, otherwise asks for a fresh id token
                if (WorkerExt.isMaxAttemptCountReached(target, PrefsStore.getMaxAttemptCount())) {
                    val throwable = Exception("retry_limit_reached")
                    SyncReporter.notifySyncFailureDefault(
                        target.applicationContext,
                        throwable,
                        target.syncRequest?.syncState ?: "FAILED",
                        target.syncId,
                        target.userId,
                        target.b_4.c,
                        target.tag
                    )
                    SyncReporter.syncProcessed(target.applicationContext)
                    // The result is set right after reporting, so this path never asks for a
                    // token.
                    target.result.set(androidx.work.d_2.a_2.a_3())
                } else {
                    val listener: SyncListener? = SyncUtils.getSyncListener(target.applicationContext)
                    // With no listener registered, nothing further happens and the result stays
                    // unset.
                    if (listener != null) {
                        listener.getIdToken(target)
                    }
                }
            }
        }
    }

    override fun execute(): Any? {
        val payloads = target as SyncRepository
        payloads.metricsStore.resetMetrics()
        return null
    }

    override fun attachCompleter(completer: FutureSupport.FutureHolder): String {
        when (kind) {
            0 -> {
                val result = target as ConsentActivity
                // The completer goes to ActionTask on the target's executor; the returned string
                // is only a label.
                val task = ActionTask(0, result, completer)
                result.executor.execute(task)
                return "updateSessionConfigAsync"
            }
            else -> {
                val result = target as SessionProcessorSurface
                synchronized(result.lock) {
                    // Expects at most one release completer per surface. The check and the
                    // assignment share one lock, so two callers cannot both see null.
                    ViewLogger.checkState("Release completer expected to be null", result.releaseCompleter == null)
                    result.releaseCompleter = completer
                    return "Release[session=$result]"
                }
            }
        }
    }
}
