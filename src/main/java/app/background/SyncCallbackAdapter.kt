package app.background

import com.melvetro.sync.data.db.RoomDatabaseService
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.rxjava3.functions.Action

/**
 * Target and kind are read per callback. Kind 3 clears the database in run().
 */
class SyncCallbackAdapter(val target: Any, val kind: Int) : Action, OnSuccessListener<Any?> {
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
        }
    }
}
