package event.batch

import g7.j_2
import g7.r_2

import org.json.JSONArray
import org.json.JSONObject

internal class FetchBatchListener(
    callbackManager: r_2,
) : BatchListener {

    val callbackManager: j_2 = callbackManager

    override fun onBatch(batch: JSONArray, flush: Boolean) {
        // An empty batch calls callbackManager.i() at once.
        if (batch.length() == 0) {
            callbackManager.i()
            return
        }

        for (i in 0 until batch.length()) {
            val event = batch.optJSONObject(i) ?: JSONObject()
            val data = event.optJSONObject("evtData") ?: JSONObject()

            // callbackManager.i() runs at most once, on the first "wzrk_fetch" event whose evtData
            // has t equal to 5. Missing objects count as empty.
            if (event.optString("evtName") == "wzrk_fetch" && data.optInt("t") == 5) {
                callbackManager.i()
                return
            }
        }
    }
}
