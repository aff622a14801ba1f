/*
 * Bridges one callback object to four interfaces, with each method casting it to a different type.
 * The four jobs are completing a module task, resetting event-store upload state in a database,
 * copying a task's outcome into a completion source, and storing a result sink on a waiter.
 */
package app.background

import android.database.sqlite.SQLiteDatabase

import com.melvetro.sync.common.addon.callbacks.ModuleTask
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

import concurrency.TaskExecutors
import concurrent.FutureAdapter
import modules.ModuleTaskRunner
import store.EventStore
import task.Executable

import java.util.concurrent.ExecutorService

class TaskResultForwarder(val callback: Any) : FutureAdapter.StateListener, Executable, EventStore.DatabaseFunction,
    Continuation<Any?, Any?>
{

    override fun run() {
        val moduleTask = callback as ModuleTask
        val handler = ModuleTaskRunner.INSTANCE
        moduleTask.onTaskCompleted(null, false)

    }

    override fun apply(t: Any?): Any? {
        val store = callback as EventStore
        val database = t as SQLiteDatabase
        val encoding = EventStore.DEFAULT_ENCODING
        // All dropped-event rows are deleted first, then the single upload-time column is set to
        // the store clock's current time, which is written straight into the SQL text.
        database.compileStatement("DELETE FROM log_event_dropped").execute()
        val compileStatement = database.compileStatement(
            "UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()
        )
        compileStatement.execute()
        return null
    }

    override fun then(task: Task<Any?>): Any? {
        val taskCompletionSource = callback as TaskCompletionSource<Any?>
        val executor: ExecutorService = TaskExecutors.DEFAULT_EXECUTOR
        // The trySet calls do nothing if the source is already complete; a canceled task is not
        // successful and has no exception, so the source is then left unset.
        if (task.isSuccessful()) {
            taskCompletionSource.trySetResult(task.getResult())
        } else if (task.getException() != null) {
            taskCompletionSource.trySetException(task.getException()!!)
        }
        return null
    }

    override fun waitForResult(state: FutureAdapter.ResultSink): String {
        val waiter = callback as AutoFocusControl.ResultWaiter
        // The sink is kept on the waiter for later completion, and the returned string only labels
        // the wait.
        waiter.completer = state
        return "waitFor3AResult"
    }
}
