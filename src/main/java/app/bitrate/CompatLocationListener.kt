package app.bitrate

import android.location.Location
import androidx.core.location.LocationListenerCompat
import app.config.AnalyticsTracker
import app.config.RemoteConfig

/**
 * Receives the LocationManager ("compat") updates that run beside the fused updates. The latest
 * fix is kept in LocationFetcher.cachedLocation and compatLocation, and saved as the compat
 * location, so the fused timeout can publish it.
 */
class CompatLocationListener(private val metadata: Map<String, Any>) : LocationListenerCompat {
    override fun onLocationChanged(location: Location) {
        val now = System.currentTimeMillis()
        val provider = location.provider ?: ""
        val isMock = LocationFetcher.isMockLocation(location)
        LocationFetcher.cachedLocation = location
        LocationFetcher.compatLocation.apply {
            latitude = location.latitude.toString()
            longitude = location.longitude.toString()
            this.isMock = isMock
            isLastLocation = "0"
            locationExpireAt = now + RemoteConfig.locationExpireTimeoutMillis
            locationFetchTime = TimeUtils.formatUtcTime(now)
            locProvider = provider
        }
        SessionPrefs.saveCompatLocation(location.latitude.toString(), location.longitude.toString(), isMock, now, provider)
        AnalyticsTracker.logEvent(
            "loc_fetch", "loc_compat_periodic_updates", "success", screen = "",
            metadata = metadata + ("locProvider" to provider)
        )
    }
}
