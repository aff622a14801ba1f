/*
 * Forwards each batch and flush flag to every registered listener, in registration order.
 */
package event.batch

import java.util.ArrayList

import org.json.JSONArray

internal class BatchDispatcher : BatchListener {

    val listeners = ArrayList<BatchListener>()

    override fun onBatch(batch: JSONArray, flush: Boolean) {
        listeners.forEach {
            it.onBatch(batch, flush)
        }
    }
}
