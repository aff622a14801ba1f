/*
 * After the permission dialog completes, it calls the page's named JS function with no arguments.
 * It then logs the pending params and resets the activity's permission-flow state.
 */
package app.bridge

import app.config.AnalyticsTracker
import com.caltevex.android.webview.WebViewActivity
import permissions.DialogController

class PermissionCallbackRunner(
    private val activity: WebViewActivity,
    private val callbackName: String
) : DialogController {

    override fun onComplete() {
        val webActivity = activity
        try {
            webActivity.evaluateJs("javascript:$callbackName()")
            val analytics = AnalyticsTracker.prefs
            AnalyticsTracker.logEvent("app_permissions", "pdcr_fe_callback", "", properties = webActivity.pendingParams)

            // These resets run only if the JS call and the log did not throw.
            webActivity.pendingParams = null
            webActivity.pdcrPermissionCallback = null
            webActivity.permissionFlowStarted = false
        } catch (_: Throwable) {
        }
    }
}
