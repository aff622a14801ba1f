/*
 * Turns the Retrofit reply of the unique ID request into one ResultCallback call. A missing body,
 * a code other than "200" or a missing ID leads to onError. Otherwise the callback gets a JSON
 * object holding uniqueId and transactionId.
 */
package ui

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kyc.data.BaseNetworkModel2

internal class UniqueIdResponseHandler(
    val callback: ResultCallback,
    val apiClient: IntegrityApiClient
) : Callback<BaseNetworkModel2> {

    override fun onResponse(call: Call<BaseNetworkModel2>, response: Response<BaseNetworkModel2>) {
        val cb = callback
        var responseModel: Map<String, Any>? = null
        try {
            val body = response.body()
            if (body == null) {
                cb.onError(response.errorBody()?.string())
                return
            }
            // This is set before the code check, so syncServerTime in finally also gets the server
            // time from rejected replies.
            responseModel = body.model
            if (body.code != "200") {
                cb.onError(body.message ?: "UniqueID API Failure")
                return
            }

            val dataMap = body.model ?: LinkedHashMap()
            val uniqueId = dataMap["uniqueId"] as? String ?: ""
            val transactionId = dataMap["transactionId"] as? String ?: ""

            // A missing or non-String value becomes "" through the as? cast and fallback, so it is
            // caught here.
            if (uniqueId.isEmpty() || transactionId.isEmpty()) {
                cb.onError("Invalid Unique ID/Txn ID")
                return
            }

            val resultJson = com.google.gson.JsonObject().apply {
                addProperty("uniqueId", uniqueId)
                addProperty("transactionId", transactionId)
            }
            cb.onSuccess(resultJson)
        } catch (t: Throwable) {
            cb.onError(t.localizedMessage)
        } finally {
            // This runs after every outcome, including early returns and exceptions, so the timer
            // is cleared each time.
            IntegrityApiClient.syncServerTime(responseModel)
        }
    }

    override fun onFailure(call: Call<BaseNetworkModel2>, t: Throwable) {
        // A transport failure has no model, so local time is used.
        IntegrityApiClient.syncServerTime(null)
        callback.onError(t.localizedMessage)
    }
}
