/*
 * Acts on the result of a maintenance check from PromptDialog. With maintenanceMode off it
 * dismisses the upload state and loads the page; otherwise it shows a message. If the check itself
 * fails, the app exits.
 */
package app.bridge

import app.bitrate.MapPathResolver
import app.config.AnalyticsTracker
import app.dialog.PromptDialog
import com.caltevex.android.webview.WebViewActivity

class MaintenanceCheckListener(private val activity: WebViewActivity) : PromptDialog.Listener {
    override fun onMaintenanceChecked() {
        val listener = AnalyticsTracker.prefs
        val featureSet = AnalyticsTracker.getConfigMap("featureset")
        // A missing or non-numeric maintenanceMode counts as 0, while a value such as 1 keeps the
        // else branch.
        val isZero = ((MapPathResolver.getByPath(featureSet, "maintenanceMode") as? Number) ?: 0).toInt() == 0
        val webActivity = activity
        if (isZero) {
            webActivity.uploadState?.dismiss()
            webActivity.loadPage()
        } else {
            webActivity.showMessage2(webActivity.getLocalizedString("toast_oauth_failed"))
        }
    }

    override fun onMaintenanceCheckFailed() {
        activity.exitApp()
    }
}
