/*
 * Posts a consent record to the service at RemoteConfig.apiBaseUrl and hands the outcome to
 * ConsentResponseCallback, which resets requesting when the call ends. A send made while a call is
 * pending returns at once and is dropped, not queued.
 */
package consent

import com.caltevex.android.helper.network.CaltevexServiceProvider
import app.config.RemoteConfig

class ConsentRequester : ConsentSender {

    // Guards against sending a second consent while one request is still in flight.
    var requesting = false

    override fun send(consentBody: String, consentId: Int, version: Int, consentType: String) {
        if (requesting) return
        requesting = true

        val service = CaltevexServiceProvider.makeService(RemoteConfig.apiBaseUrl)

        val bodyParams = linkedMapOf<String, Any>(
            "consentId"  to consentId,
            "consentBody" to consentBody,
            "version"    to version,
            "appType"    to "android",
            "appVersion" to "2.1.7"
        )

        // Analytics receives only the id and version, never the consent body text.
        val consentParams = linkedMapOf<String, Any>(
            "consentId"      to consentId,
            "consentVersion" to version
        )

        val call = service.postConsent(bodyParams, consentType)
        call.enqueue(ConsentResponseCallback(this, consentType, consentParams))
    }

}
