/*
 * Calls every registered callback when a flushed batch holds an "App Launched" event, at most once
 * per batch.
 */
package event.batch

import java.util.ArrayList

import org.json.JSONArray

internal class AppLaunchListener : BatchListener {

    val listeners = ArrayList<() -> Unit>()

    override fun onBatch(batch: JSONArray, flush: Boolean) {
        for (i in 0 until batch.length()) {
            val event = batch.getJSONObject(i)
            val name = event.optString("evtName")

            // A batch without flush never fires, even when it has a matching event.
            if (name == "App Launched" && flush) {
                listeners.forEach { listener ->
                    listener.invoke()
                }
                return
            }
        }
    }
}
