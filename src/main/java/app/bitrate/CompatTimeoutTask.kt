package app.bitrate

import app.config.AnalyticsTracker
import java.util.TimerTask

/**
 * Ends the compat location updates once their configured timeout has passed.
 */
class CompatTimeoutTask(private val metadata: Map<String, Any>) : TimerTask() {
    override fun run() {
        if (LocationFetcher.compatUpdatesActive) {
            AnalyticsTracker.logEvent(
                "loc_fetch", "loc_compat_periodic_updates", "failure", "timeout", screen = "", metadata = metadata
            )
            LocationFetcher.stopUpdates()
        }
    }
}
