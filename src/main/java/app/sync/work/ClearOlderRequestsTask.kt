/*
 * Clears older pending requests in the background and then hands the cleared list to a callback on
 * the main thread. A CancelledRequestTask fills a shared list holder on an io thread. When that
 * Completable finishes, a StoreLogTimeTask saves the time string and calls the callback with the
 * same list.
 */
package app.sync.work

import android.content.Context
import app.cancelsync.CancelledRequestTask
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Action
import reflect.holders.ObjectRef
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * As [Action] it clears older pending requests (target = context, extra = callback, text = time).
 */
class ClearOlderRequestsTask(
    private val target: Any,
    private val extra: Any?,
    private val text: String
) : Action {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        val context = target as Context
        // target must be a Context and extra a two-argument function. The cast does not check the
        // function's generic parameter types.
        val callback = extra as (Context, List<PendingRequestEntity>) -> Unit
        Logger.logDebug(
            "WorkerUtils",
            "Older Pending Requests Cleared."
        )

        RoomDatabaseService.getInstance(context).let { db: RoomDatabaseService ->
            val requestPayloadList = ObjectRef<List<PendingRequestEntity>>()
            // Starts as an empty list so the holder is set before the background task runs.
            requestPayloadList.value = ArrayList()
            Completable.fromAction(
                CancelledRequestTask(
                    requestPayloadList,
                    db,
                    text
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        StoreLogTimeTask(
                            text,
                            callback,
                            context,
                            requestPayloadList
                        )
                )
        }
    }
}
