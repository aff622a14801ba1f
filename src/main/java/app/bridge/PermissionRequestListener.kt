/*
 * Handles the missing-location-permission prompt. Either choice logs an event with the permission
 * params; confirm then opens the app settings, and cancel reports location as disabled.
 */
package app.bridge

import android.Manifest
import app.config.AnalyticsTracker
import com.caltevex.android.webview.WebViewActivity
import permissions.ConfirmationListener

class PermissionRequestListener(
    private val activity: WebViewActivity,
    private val permissionParams: Map<String, Any>
) : ConfirmationListener {

    /**
     * Called when the user agrees to provide the missing permission.
     */
    override fun onConfirm() {
        // This uses the same category, permission and params as onCancel. Only the action label
        // differs, so the two clicks can be told apart in analytics.
        AnalyticsTracker.logEvent(
            "loc_fetch", Manifest.permission.ACCESS_COARSE_LOCATION, "", "provide_perm_clicked", "permission_prompt",
            "app_permissions", properties = permissionParams
        )
        activity.openAppSettings(33)
    }

    /**
     * Called when the user cancels the permission prompt.
     */
    override fun onCancel() {
        AnalyticsTracker.logEvent(
            "loc_fetch", Manifest.permission.ACCESS_COARSE_LOCATION, "", "close_clicked", "permission_prompt",
            "app_permissions", properties = permissionParams
        )
        activity.sendLocationDisabled()
    }
}
