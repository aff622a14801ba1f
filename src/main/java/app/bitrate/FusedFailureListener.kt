package app.bitrate

import android.content.Context
import app.config.AnalyticsTracker
import com.google.android.gms.tasks.OnFailureListener

/**
 * A failed fused last-location request falls back to the last known location.
 */
class FusedFailureListener(
    private val metadata: Map<String, Any>,
    private val context: Context,
    private val source: String,
    private val locationTimer: Long,
    private val expiryMinutes: Int,
    private val onFetched: (LocationInfo) -> Unit
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        AnalyticsTracker.logEvent(
            "loc_fetch", "loc_fused_provider", "exception", e.localizedMessage ?: "", screen = "", metadata = metadata
        )
        LocationFetcher.requestLastKnownLocation(context, source, locationTimer, expiryMinutes, onFetched)
    }
}
