package app.bitrate

import android.app.NotificationManager
import android.content.ContextWrapper
import android.os.Build
import androidx.core.app.y1_2

object NotificationUtils {
    /**
     * On O and above, true only if the first check does not return false and the channel exists
     * with importance above NONE; a missing channel throws and yields false.
     */
    fun ContextWrapper.isChannelEnabled(channelId: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var enabled = true
            // A failure here leaves enabled true, so the channel check decides.
            try {
                enabled = y1_2(this).a()
            } catch (_: Throwable) {
            }
            var live = false
            if (enabled) {
                try {
                    val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    live = manager.getNotificationChannel(channelId).importance != NotificationManager.IMPORTANCE_NONE
                } catch (_: Throwable) {
                }
                if (live) return true
            }
            return false
        } else {
            return try {
                y1_2(this).a()
            } catch (_: Throwable) {
                true
            }
        }
    }
}
