package app.bridge

import app.config.AnalyticsTracker
import com.caltevex.android.webview.WebViewActivity
import firebasetoken.FirebaseTokenManager
import kyc.data.AuthDetail

/**
 * Success and failure both call the same JS function with a serialized AuthDetail. Only the
 * failure object is built with errorMsg set.
 */
class IdTokenRefreshCallback(
    private val activity: WebViewActivity,
    private val callbackName: String
) : FirebaseTokenManager.TokenListener2 {

    override fun onTokenFetched(authDetail: AuthDetail) {
        // 1. Log Analytics Success
        AnalyticsTracker.logEvent(
            "fb_token_refresh",
            "id_token_listener",
            "success",
            properties = mapOf("expiresAt" to authDetail.expiresAt)
        )

        // 2. Convert the AuthDetail object to a JSON string
        val jsonString: String = activity.gson.toJson(authDetail)

        // 3. Execute the JavaScript callback, passing the resulting JSON string.
        activity.evaluateJs("javascript:$callbackName($jsonString)")
    }

    override fun onTokenFetchFailed(errorMsg: String) {

        // 1. Log Analytics Failure
        AnalyticsTracker.logEvent(
            "fb_token_refresh",
            "id_token_listener",
            "failure",
            metadata = errorMsg,
            type = "async"
        )

        // 2. Create an AuthDetail object with the error message instead of a token
        val errorAuthDetail = AuthDetail(
            errMsg = errorMsg
        )

        // The error object has the same type as a success, so the page gets the same shape either
        // way.
        val jsonString: String = activity.gson.toJson(errorAuthDetail)

        // 3. Execute the JavaScript callback, passing the error JSON string.
        activity.evaluateJs("javascript:$callbackName($jsonString)")
    }
}
