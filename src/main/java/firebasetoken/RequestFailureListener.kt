/*
 * Handles a failed hint-request task for WebViewActivity. It logs the failure with the request
 * type and data map. If RemoteConfig enables the phone-number hint fallback, it restarts the hint
 * picker with the flag true; otherwise it sends the prepared bridge response back.
 */
package firebasetoken

import app.config.AnalyticsTracker
import app.config.RemoteConfig
import com.google.android.gms.tasks.OnFailureListener
import com.caltevex.android.webview.WebViewActivity
import com.caltevex.android.webview.jsBridgemodel.BridgeResponse
import auth.AccountInfo

class RequestFailureListener(
    private val requestType: String,
    private val dataMap: Map<String, Any?>,
    private val activity: WebViewActivity,
    private val bridgeResponse: BridgeResponse<AccountInfo>
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        val requestType = requestType
        val dataMap = dataMap
        val activity = activity
        val bridgeResponse = bridgeResponse
        
        // The exception text is cut to 99 characters, with an empty string when there is none.
        AnalyticsTracker.logEvent(
            "hint_request",
            "intent_request",
            "failure",
            exception.localizedMessage?.take(99) ?: "",
            source = requestType,
            properties = dataMap
        )
        
        if (RemoteConfig.isIdentityPhoneNumberHintFallbackEnabled()) {
            activity.startHintPicker(requestType, true)
        } else {
            activity.deliverResponse(bridgeResponse)
        }
    }
}
