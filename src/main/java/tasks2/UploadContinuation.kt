/*
 * Pairs two untyped values, and each interface method casts them to its own types. attach
 * publishes a completer through an AtomicReference and labels it with the surface request's hash
 * code. run marks a sync request, and its prepare info if present, as having posted metadata. then
 * records the outcome of a config fetch in stored metadata and passes the task on.
 */
package tasks2

import background.Executable
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import com.melvetro.sync.workers.UploadWorker
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import futures.FutureSupport
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

class UploadContinuation(
    val first: Any,
    val second: Any,
) : FutureSupport.StateListener,
    Executable,
    Continuation<Any, Any?> {
    override fun attach(completer: FutureSupport.FutureHolder<Any>): String {
        val surfaceRequest = first as CameraSurfaceRequest
        (second as AtomicReference<FutureSupport.FutureHolder<Any>?>).set(completer)
        return ("SurfaceRequest-surface-recreation"
                + "(${surfaceRequest.hashCode()})")
    }

    override fun run() {
        val context = first as UploadWorker
        val syncInfo = second as SyncRequestEntity
        // May be null; in that case only the sync request is updated.
        val prepareInfo = context.prepareInfo

        context.database
            .let { database ->
                prepareInfo?.also {
                    it.status = "SYNC_METADATA_POSTED"
                    database.prepareInfoDao.update(it)
                }
                syncInfo.also {
                    it.syncState = "SYNC_METADATA_POSTED"
                    // Clears any earlier error so the stored row matches the new state.
                    it.errorMessage = ""
                    database.syncRequestDao.update(syncInfo)
                }
            }
    }

    override fun then(task: Task<Any>): Any {
        val firebaseConfig = first as com.google.firebase.remoteconfig.internal.ConfigFetchHandler
        val startTime = second as Date
        // Handles the fetch result.
        if (task.isSuccessful) {
            val metadata = firebaseConfig.frcMetadata
            // Status and time are written in one edit while holding the lock on
            // metadata.frcInfoLock.
            synchronized(metadata.frcInfoLock) {
                // The stored fetch time is startTime, not the time the task finished.
                metadata.frcMetadata
                    .edit()
                    .putInt(
                        "last_fetch_status",
                        FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS,
                    ).putLong(
                        "last_fetch_time_in_millis",
                        startTime.time,
                    )
                    .apply()
            }
        } else {
            val fetchException = task.exception
            // A failed task without an exception records nothing.
            if (fetchException != null) {
                // Throttled failures call updateLastFetchAsThrottled(); all other failures call
                // updateLastFetchAsFailed().
                if (fetchException is FirebaseRemoteConfigFetchThrottledException)
                    firebaseConfig.frcMetadata.updateLastFetchAsThrottled()
                else
                    firebaseConfig.frcMetadata.updateLastFetchAsFailed()
            }
        }
        // Returns the same task, so the next continuation sees the original result or failure.
        return task
    }
}
