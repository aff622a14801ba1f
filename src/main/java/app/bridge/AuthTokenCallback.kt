package app.bridge

import app.config.AnalyticsTracker
import com.caltevex.android.webview.KycWebViewHandler
import firebasetoken.FirebaseTokenManager
import kyc.data.AuthDetail

class AuthTokenCallback(
    private val bridge: KycWebViewHandler,
    private val callbackName: String
) : FirebaseTokenManager.TokenListener2 {

    override fun onTokenFetched(authDetail: AuthDetail) {
        val view = bridge.view
        // With no view, the token is dropped and nothing is logged.
        if (view != null) {
            // 1. Convert the AuthDetail object to a JSON string
            val authJson: String = bridge.gson.toJson(authDetail)

            // 2. Pass the JSON and the callback name to the view.
            view.showAlert(authJson, callbackName)
        }
    }

    /**
     * The failure is logged even when no view is left. Only an attached view gets the report.
     */
    override fun onTokenFetchFailed(errorMsg: String) {
        // 1. Log the error event (Analytics)
        AnalyticsTracker.logEvent(
            "fb_token_refresh",
            "getToken",
            "failure",
            metadata = errorMsg,
            type = "async"
        )

        // 2. Report failure back to the view.
        bridge.view?.onTokenFetchFailed(callbackName)
    }
}
