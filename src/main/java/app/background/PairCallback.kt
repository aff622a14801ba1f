package app.background

import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity
import com.melvetro.sync.common.addon.callbacks.ModuleTask
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import converters.JsonConverter
import futures.FutureSupport
import guard.SyncGuard
import reflect.holders.ObjectRef
import listeners.EventItem
import listeners.EventSource
import uploader.Uploader
import work.Executable

/**
 * Holds a pair of captured objects; each callback casts them to the types it needs.
 */
class PairCallback(val first: Any, val second: Any) :
    Executable, FutureSupport.StateListener,
    SyncGuard.CriticalSection, EventSource.Listener2 {

    override fun attachCompleter(completer: FutureSupport.FutureHolder): String {
        // The first object is only type-checked. A wrong type throws before the builder is
        // touched.
        first as CaptureHelper.CaptureRequestHolder
        val builder = second as androidx.camera.core.impl.h0_2.a_2
        builder.b(CaptureCallbackWrapper(completer))
        return "submitStillCapture"
    }

    override fun execute(): Any? {
        val uploader = first as Uploader
        val events = second as Iterable<*>
        uploader.eventStore.recordSuccess(events)
        // Nothing is returned, whatever the outcome of recordSuccess.
        return null
    }

    /**
     * Reports the apps sync metadata as JSON, without its id, state and error fields.
     */
    override fun run() {
        val objRef = first as ObjectRef<*>
        val moduleTask = second as ModuleTask
        val entity = objRef.value as AppsSyncMetadataEntity?
        val json: JsonObject
        // A missing entity is reported as an empty JSON object, not as null.
        if (entity == null) {
            json = JsonObject()
        } else {
            // The entity is round-tripped through Gson so fields can be removed by their
            // serialized names.
            val serialized = JsonConverter.gson.toJson(entity)
            json = JsonParser.parseString(serialized).asJsonObject
            json.remove("cid")
            json.remove("syncState")
            json.remove("errorMessage")
        }
        // The second argument is always false on this path.
        moduleTask.onTaskCompleted(json, false)
    }

    /** Forwards the event to both listeners. */
    override fun onEvent(item: EventItem) {
        val firstListener = first as EventSource.Listener2
        val secondListener = second as EventSource.Listener2
        // The listeners run in a fixed order. If the first throws, the second is never called.
        firstListener.onEvent(item)
        secondListener.onEvent(item)
    }
}
