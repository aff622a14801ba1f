/*
 * Receives fused location updates for one fetch and counts every availability or result callback
 * in a shared IntRef. A delivered location stops updates, logs success, stamps
 * LocationFetcher.currentLocation with fetch time, expiry and provider, publishes it and saves it
 * to SessionPrefs. When the fifth callback arrives without a location, it records an error, stops
 * updates and falls back to LocationFetcher.requestLastKnownLocation.
 */
package app.bitrate

import android.content.Context
import android.location.Location
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import reflect.holders.IntRef

class LocationFetchCallback(
    private val retryState: IntRef,
    private val locationClient: FusedLocationProviderClient,
    private val context: Context,
    private val requestId: String,
    private val timeoutMillis: Long,
    private val priority: Int,
    private val callback: (LocationInfo) -> Unit,
    private val params: Map<String, Any>
) : LocationCallback() {

    override fun onLocationAvailability(availability: LocationAvailability) {
        // Both overrides bump the same counter, so five callbacks of either kind together reach
        // the limit.
        retryState.value = retryState.value + 1

        // Checked with equality, so this fallback fires only on the fifth callback.
        if (retryState.value == 5) {
            LocationFetcher.fusedActive = false
            val error = "LocationAvailability - ${availability.isLocationAvailable}"
            LocationFetcher.currentLocation.fpError = error
            locationClient.removeLocationUpdates(this)
            LocationFetcher.requestLastKnownLocation(context, requestId, timeoutMillis, priority, callback)
            AnalyticsTracker.logEvent(
                "loc_fetch", "loc_periodic_updates", "failure", error, source = "flp", payload = params
            )
        }
    }

    override fun onLocationResult(result: LocationResult) {
        retryState.value = retryState.value + 1

        val location: Location? = result.locations.lastOrNull()
        if (location != null) {
            // A location without a provider name is reported as fused.
            val provider = location.provider ?: "fused"
            LocationFetcher.fusedActive = false

            // params is a read-only Map, so a copy carries the extra locProvider key for this
            // event.
            val payload = params.toMutableMap()
            payload["locProvider"] = provider
            AnalyticsTracker.logEvent(
                "loc_fetch", "loc_periodic_updates", "success", source = "flp", payload = payload
            )

            locationClient.removeLocationUpdates(this)
            LocationFetcher.stopUpdates()

            val info = LocationFetcher.currentLocation
            info.isLastLocation = "0"

            val now = System.currentTimeMillis()
            // Example: an expiry timeout of 600000 ms with now at 1000 gives an expiry of 601000.
            info.locationExpireAt = RemoteConfig.locationExpireTimeoutMillis + now
            info.locationFetchTime = TimeUtils.formatUtcTime(now)
            info.locProvider = provider

            LocationFetcher.publishLocation(context, info, location, callback)
            // Saving is best effort; an exception here does not undo the location already
            // published.
            try {
                SessionPrefs.saveCurrentLocation(location.latitude.toString(), location.longitude.toString(), LocationFetcher.isMockLocation(location), now, provider)
            } catch (_: Exception) {}
        } else if (retryState.value == 5) {
            LocationFetcher.fusedActive = false
            val error = "Location updates request limit reached."
            LocationFetcher.currentLocation.fpError = error
            locationClient.removeLocationUpdates(this)
            LocationFetcher.requestLastKnownLocation(context, requestId, timeoutMillis, priority, callback)
            AnalyticsTracker.logEvent(
                "loc_fetch", "loc_periodic_updates", "failure", error, source = "flp", payload = params
            )
        }
    }
}
