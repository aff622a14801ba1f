/*
 * Builds a JSON payload from an EventContext and handles the JSON result for that context.
 */
package event.batch

import org.json.JSONException
import org.json.JSONObject

interface RequestTransformer {

    @Throws(JSONException::class)
    fun buildPayload(eventContext: EventContext): JSONObject

    fun processResult(result: JSONObject, eventContext: EventContext)
}
