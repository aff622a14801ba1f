/*
 * Runs when the location wait times out. It clears the activity's timer state, answers any pending
 * page callback with the stored location marked as timed out, and logs a timeout event. TimerTask
 * runs it on the Timer's own thread. It shares locationTimer, locationRequestTime and
 * locationCallbackFn with LocationFetchedHandler.
 */
package app.bridge

import app.bitrate.LocationFetcher
import app.config.AnalyticsTracker
import com.caltevex.android.webview.WebViewActivity
import com.caltevex.android.webview.jsBridgemodel.BridgeResponse
import java.util.TimerTask

class LocationTimeoutTask(
    private val activity: WebViewActivity,
    private val timeoutMillis: Long
) : TimerTask() {

    override fun run() {
        val webActivity = activity

        // 1. Timer Cleanup
        val timer = webActivity.locationTimer
        // Cancelling the Timer from inside its own task is allowed, and it stops any further
        // scheduled runs.
        timer?.cancel()
        webActivity.locationTimer = null
        webActivity.locationRequestTime = 0L

        // 2. Load the stored location and mark it as timed out
        val finalLocationInfo = LocationFetcher.loadStoredLocation().apply {
            markTimedOut()
        }

        // 3. Handle Response (Web fallback logic)
        if (webActivity.locationCallbackFn.isNotEmpty()) {
            // The reply still carries status success and code 200. The timeout shows only in the
            // location that markTimedOut was applied to.
            val response = BridgeResponse(
                "success",
                "200",
                finalLocationInfo
            )
            val json = webActivity.gson.toJson(response)
            webActivity.evaluateJs("javascript:" + webActivity.locationCallbackFn + "(" + json + ")")
            // Clearing the name keeps a late LocationFetchedHandler from calling the page a second
            // time.
            webActivity.locationCallbackFn = ""
        }

        try {
            // finalTimeout reports the timeout this task was constructed with.
            val properties = mapOf(
                "source" to webActivity.bean.source,
                "locationTimer" to webActivity.bean.locationTimer,
                "finalTimeout" to timeoutMillis,
                "isMock" to finalLocationInfo.isMock
            )

            // Logging errors are caught so they don't propagate out of run.
            AnalyticsTracker.logEvent(
                "loc_fetch",
                "get_location",
                "timeout",
                properties = properties
            )
        } catch (_: Throwable) {
        }
    }
}
