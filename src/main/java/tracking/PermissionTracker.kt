package tracking

import android.content.Context
import app.config.AnalyticsTracker

/**
 * Logs the user's answer to a runtime permission request: status "1" granted, "0" denied,
 * "2" denied for good ("don't ask again"), with the screen that asked.
 */
class PermissionTracker {

    companion object {
        @JvmStatic
        fun logPermissionStatus(context: Context, permission: String, status: String, screen: String) {
            try {
                AnalyticsTracker.logEvent(
                    "app_permissions", permission, "",
                    extras = mapOf(
                        "category" to "permission_clicked",
                        "status" to status,
                        "kb_screen_class" to screen,
                    )
                )
            } catch (t: Throwable) {
            }
        }
    }
}
