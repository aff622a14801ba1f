package app.background

import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity
import com.melvetro.sync.common.addon.callbacks.ModuleTask
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.rxjava3.functions.Action
import reflect.holders.ObjectRef

/**
 * Holds a pair of captured objects; each callback casts them to the types it needs.
 */
class PairCallback(val first: Any, val second: Any) : Action {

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
            val serialized = Gson().toJson(entity)
            json = JsonParser.parseString(serialized).asJsonObject
            json.remove("cid")
            json.remove("syncState")
            json.remove("errorMessage")
        }
        // The second argument is always false on this path.
        moduleTask.onTaskCompleted(json, false)
    }
}
