/*
 * Calls the callback manager's i() for an empty batch, or once for the first "wzrk_fetch" event
 * whose evtData has t equal to 5; any other batch calls nothing.
 */
package event.batch

import com.clevertap.android.sdk.BaseCallbackManager
import com.clevertap.android.sdk.CallbackManager

import org.json.JSONArray
import org.json.JSONObject

internal class FetchBatchListener(
    callbackManager: CallbackManager,
) : BatchListener {

    val callbackManager: BaseCallbackManager = callbackManager

    override fun onBatch(batch: JSONArray, flush: Boolean) {
        if (batch.length() == 0) {
            callbackManager.i()
            return
        }

        for (i in 0 until batch.length()) {
            // Missing or non-object entries become empty objects, so they only fail the match.
            val event = batch.optJSONObject(i) ?: JSONObject()
            val data = event.optJSONObject("evtData") ?: JSONObject()

            if (event.optString("evtName") == "wzrk_fetch" && data.optInt("t") == 5) {
                callbackManager.i()
                return
            }
        }
    }
}
