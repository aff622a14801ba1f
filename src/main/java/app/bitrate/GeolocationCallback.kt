package app.bitrate

import android.content.Context
import android.location.Location
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Result of the Geolocation API request ({"location": {"lat", "lng"}, "accuracy"}). A position
 * is published as the last location; any failure publishes the stored location.
 */
class GeolocationCallback(
    private val context: Context,
    private val metadata: MutableMap<String, Any>,
    private val onLocationFetched: (LocationInfo) -> Unit
) : Callback<LinkedHashMap<String, Any>> {

    override fun onResponse(call: Call<LinkedHashMap<String, Any>>, response: Response<LinkedHashMap<String, Any>>) {
        val position = response.body()?.get("location") as? Map<*, *>
        val lat = (position?.get("lat") as? Number)?.toDouble()
        val lng = (position?.get("lng") as? Number)?.toDouble()
        val info = LocationFetcher.lastLocation
        if (!response.isSuccessful || lat == null || lng == null) {
            AnalyticsTracker.logEvent(
                "loc_fetch", "geolocation_api", "failure", "code - ${response.code()}", screen = "", metadata = metadata
            )
            LocationFetcher.publishLocation(context, info, null, onLocationFetched)
            return
        }
        val now = System.currentTimeMillis()
        val location = Location("geolocation_api").apply {
            latitude = lat
            longitude = lng
            time = now
        }
        info.isLastLocation = "0"
        info.locationExpireAt = now + RemoteConfig.locationExpireTimeoutMillis
        info.locationFetchTime = TimeUtils.formatUtcTime(now)
        info.locProvider = "geolocation_api"
        AnalyticsTracker.logEvent("loc_fetch", "geolocation_api", "success", screen = "", metadata = metadata)
        LocationFetcher.publishLocation(context, info, location, onLocationFetched)
    }

    override fun onFailure(call: Call<LinkedHashMap<String, Any>>, t: Throwable) {
        AnalyticsTracker.logEvent(
            "loc_fetch", "geolocation_api", "exception", t.localizedMessage?.take(99) ?: "", screen = "", metadata = metadata
        )
        LocationFetcher.publishLocation(context, LocationFetcher.lastLocation, null, onLocationFetched)
    }
}
