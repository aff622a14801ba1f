/*
 * Callback for a JSON array batch of events together with a flush flag.
 */
package event.batch

import org.json.JSONArray

internal interface BatchListener {

    fun onBatch(batch: JSONArray, flush: Boolean)
}
