/*
 * Finishes a consent request started by ConsentRequester. Either outcome first clears the sender's
 * requesting flag so the next send can go out. It then logs a consent analytics event tagged with
 * the consent type and the id and version map.
 */
package consent

import app.config.AnalyticsTracker
import kyc.data.BaseNetworkModel2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConsentResponseCallback(
    val sender: ConsentRequester,
    val consentType: String,
    val consentParams: LinkedHashMap<String, Any>
) : Callback<BaseNetworkModel2> {

    override fun onFailure(call: Call<BaseNetworkModel2>, t: Throwable) {
        sender.requesting = false
        AnalyticsTracker.logEvent(
            "consent",
            consentType,
            "failure",
            message = t.localizedMessage,
            params = consentParams
        )
    }

    override fun onResponse(call: Call<BaseNetworkModel2>, response: Response<BaseNetworkModel2>) {
        sender.requesting = false
        val body = response.body()
        val code = body?.code

        // Success means the parsed body's code equals the string "200". A non-2xx reply has a null
        // body, so it is logged as a failure with a null message and code.
        if (code == "200") {
            AnalyticsTracker.logEvent("consent", consentType, "success", params = consentParams)
        } else {
            AnalyticsTracker.logEvent(
                "consent", consentType, "failure",
                message = body?.message,
                responseCode = code,
                params = consentParams
            )
        }
    }
}
