/*
 * Reports whether notifications posted to a given channel can be shown.
 */
package app.bitrate

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

object NotificationUtils {
    fun isChannelEnabled(context: Context, channelId: String): Boolean {
        // On Android O and later, app-level notifications and the channel must both be on; a
        // missing channel or failed lookup counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var enabled = true
            try {
                // If this check throws, notifications are assumed on and the channel decides.
                enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            } catch (_: Throwable) {
            }
            var live = false
            if (enabled) {
                try {
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    live = manager.getNotificationChannel(channelId).importance != NotificationManager.IMPORTANCE_NONE
                } catch (_: Throwable) {
                }
                if (live) return true
            }
            return false
        } else {
            // Before Android O only the app-level setting counts, and a failure is treated as
            // enabled.
            return try {
                NotificationManagerCompat.from(context).areNotificationsEnabled()
            } catch (_: Throwable) {
                true
            }
        }
    }
}
