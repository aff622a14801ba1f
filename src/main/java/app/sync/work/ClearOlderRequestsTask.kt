package app.sync.work

import android.content.Context
import android.content.Intent
import android.util.Log
import app.cancelsync.CancelledRequestTask
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.data.db.IgnoredBooleanPairAction
import com.melvetro.sync.data.db.RoomDatabaseService
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.l_2
import com.google.firebase.messaging.z_2
import mainthread.MainScheduler
import actions.Executable
import observers.ResultConsumer
import operators.ObservableChain
import reflect.holders.ObjectRef
import schedulers.IoScheduler

/**
 * Serves two callbacks: as [Executable] it clears older pending requests
 * (target = context, extra = callback, text = time); as [SuccessContinuation]
 * it stores a new messaging token (target = messaging, extra = previous token, text = sender).
 */
class ClearOlderRequestsTask(
    private val target: Any,
    private val extra: Any?,
    private val text: String
) : Executable, SuccessContinuation<String?, String?> {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each role casts its constructor arguments, so calling the wrong method for how the
        // object was built throws ClassCastException.
        val context = target as Context
        val callback = extra as (Context, List<CanceledSyncRequestPayload>) -> Unit
        Logger.logDebug(
            "WorkerUtils",
            "Older Pending Requests Cleared."
        )

        RoomDatabaseService.getDatabase(
            context,
            IgnoredBooleanPairAction.INSTANCE
        ).let { db: RoomDatabaseService ->
            val requestPayloadList = ObjectRef<List<CanceledSyncRequestPayload>>()
            // Starts as an empty list, so the callback gets an empty list if the query stores
            // nothing.
            requestPayloadList.value = ArrayList()
            // The query runs on the IO scheduler. Storing the log time and calling the callback
            // run on the main thread.
            ObservableChain(
                CancelledRequestTask(
                    requestPayloadList,
                    db,
                    text
                )
            )
                .subscribeOn(IoScheduler.instance)
                .observeOn(MainScheduler.instance())
                .subscribe(
                    ResultConsumer(
                        StoreLogTimeTask(
                            text,
                            callback,
                            context,
                            requestPayloadList
                        )
                    )
                )
        }
    }

    override fun then(token: String?): Task<String?> {
        val messaging = target as FirebaseMessaging
        val previous = extra as z_2.a_2?
        val store = FirebaseMessaging.c(messaging.d)
        val app = messaging.a
        app.ensureValid()
        val prefix = if ("[DEFAULT]" == app.name) "" else app.persistenceKey
        val appVersion = messaging.j.a()
        // The write happens under the store's lock, and commit() is synchronous, so the token is
        // on disk before it is announced.
        synchronized(store) {
            val encoded = z_2.a_2.a(token, System.currentTimeMillis(), appVersion)
            // If encoding returns null, nothing is stored, but the change check and the result
            // below still run.
            if (encoded != null) {
                val editor = store.a.edit()
                // The key is "prefix|T|sender|*". For the default app the prefix is empty, so
                // sender "42" gives "|T|42|*".
                editor.putString("$prefix|T|$text|*", encoded)
                editor.commit()
            }
        }
        // Only a changed token for the default app is announced
        if (previous == null || token != previous.a) {
            val currentApp = messaging.a
            currentApp.ensureValid()
            if ("[DEFAULT]" == currentApp.name) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    currentApp.ensureValid()
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + currentApp.name)
                }
                val intent = Intent("com.google.firebase.messaging.NEW_TOKEN")
                intent.putExtra("token", token)
                l_2(messaging.d).c(intent)
            }
        }
        // The result is always the given token as a completed task, whether or not it was stored
        // or announced.
        return Tasks.forResult(token)
    }
}
