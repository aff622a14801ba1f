/*
 * Pairs two untyped values, and each interface method casts them to its own types, so one class
 * serves four unrelated callbacks. apply reads a batch of stored events with their metadata from
 * an open database. attach starts camera initialization on the camera's executor and hands it the
 * completer. run saves a sync request, and then forwards a task result to the config fetcher.
 */
package tasks2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import background.Executable
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import com.melvetro.sync.workers.UploadWorker
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import delivery.DeliveryPriority
import storage.CursorSupport
import eventlog.PersistedEvent
import eventlog.StoredEvent
import futures.FutureSupport
import java.util.concurrent.Executor
import mappers.MetadataCursorMapper
import transport.DeliveryContext

class ChainedCallback(
    val first: Any,
    val second: Any,
) : FutureSupport.StateListener,
    Executable,
    CursorSupport.CursorMapper,
    Continuation<Any, Any?> {
    override fun apply(r: Any): Any {
        val bovLoader = first as CursorSupport
        val threeDotsLocation = second as DeliveryContext
        val db = r as SQLiteDatabase
    
        // Loads up to one full batch of events for the context's own priority before looking at
        // any other priority.
        val rows: MutableList<PersistedEvent> = bovLoader.loadEvents(
                db,
            threeDotsLocation,
                bovLoader.config.loadBatchSize(),
            )
    
        // Fill the rest of the batch with events of the other priorities.
        for (direction in DeliveryPriority.values()) {
            if (direction == threeDotsLocation.priority()) {
                continue // This priority has already been loaded
            }
            // Example: with a batch size of 200 and 150 rows already loaded, this priority may add
            // 50. Other priorities are tried in the enum's declared order.
            val remaining = bovLoader.config.loadBatchSize() - rows.size
            if (remaining > 0) {
                val secondRows = bovLoader.loadEvents(
                    db,
                    threeDotsLocation.withPriority(direction),
                    remaining,
                )
                rows.addAll(secondRows)
            } else {
                // The batch is full
                break
            }
        }
    
        // Load the metadata of the selected events.
        val builder = StringBuilder("event_id IN (")
        // Joins the ids with commas and no trailing comma, so ids 4, 7 and 9 give event_id IN
        // (4,7,9).
        for (i in rows.indices) {
            builder.append(rows[i].id())
            if (i < rows.size - 1) {
                builder.append(',')
            }
        }
        builder.append(')')
    
        // Filled through the mapper below and read afterwards. It is keyed by event id and holds a
        // set of name and value pairs for each event.
        val cvParametersMap: MutableMap<Long, MutableSet<CursorSupport.Metadata>> = HashMap()
        CursorSupport.tryWithCursor(
                db.query(
                    "event_metadata",
                arrayOf(
                    "event_id",
                    "name",
                    "value"
                    ),
                builder.toString(),
                    null,
                    null,
                    null,
                    null,
                ),
            MetadataCursorMapper(cvParametersMap),
        )

        // Attach the metadata to the events that have any.
        val eventIterator = rows.listIterator()
        // Replaces entries in place through the iterator, so list order and size stay as loaded,
        // and events without metadata are left untouched.
        while (eventIterator.hasNext()) {
            val event = eventIterator.next()
            if (cvParametersMap.containsKey(event.id())) {
                val originalCv = event.event()
                val parametersBuilder = originalCv.toBuilder()
                val parameters = cvParametersMap[event.id()]
                for (p in parameters!!) {
                    parametersBuilder.addMetadata(p.key, p.value)
                }
                val cvWithParameters = parametersBuilder.build()
                // Keeps the original id and context; only the event itself gains the added
                // metadata.
                eventIterator.set(StoredEvent(event.id(), event.context(), cvWithParameters))
            }
        }
        return rows
    }

    override fun attach(completer: FutureSupport.FutureHolder<Any>): String {
        val cameraX = first as Refreshable
        val context = second as Context

        // CameraX internal initialization.
        val cameraXLegacyInitExecutor: Executor =
            cameraX.executor
        // Captured before the task is queued, so the task receives the moment initialization was
        // requested rather than when it starts running.
        val initStartTimeRealtime: Long =
            SystemClock.elapsedRealtime()
        cameraXLegacyInitExecutor.execute(
                CameraInitTask(
                cameraX,
                context,
                cameraXLegacyInitExecutor,
                completer,
                initStartTimeRealtime,
                )
            )
        // The returned string is a label for the future, not its result.
        return "CameraX initInternal"
    }

    override fun run() {
        val uploadWorker = first as UploadWorker
        val syncInfo = second as SyncRequestEntity
        uploadWorker.database.syncRequestDao.update(syncInfo)
    }

    override fun then(task: Task<Any>): Any? {
        val configFetcher = first as com.google.firebase.remoteconfig.internal.ConfigFetchHandler
        @Suppress("UNCHECKED_CAST")
        val fetchableConfigs = second as Map<String, String>
        // Passes the task and the map through unchanged, with a fixed first argument of 0.
        return configFetcher.b(0, task, fetchableConfigs)
    }
}
