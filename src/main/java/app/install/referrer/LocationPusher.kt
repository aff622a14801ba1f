/*
 * Sends the stored location to the default CleverTap instance, tagged with the GPS provider when
 * GPS is enabled and otherwise with the network provider. If neither provider is enabled nothing
 * is sent, and any exception is swallowed.
 */
package app.install.referrer

import android.content.Context
import android.location.Location
import android.location.LocationManager
import app.bitrate.LocationFetcher
import com.clevertap.android.sdk.CleverTapAPI

internal object LocationPusher {

    fun pushLocation(context: Context) {

        try {
            var location: Location? = null

            if (LocationFetcher.isGpsEnabled(context)) {
                location = Location(LocationManager.GPS_PROVIDER)
            } else if (LocationFetcher.isNetworkProviderEnabled(context)) {
                location = Location(LocationManager.NETWORK_PROVIDER)
            }

            if (location != null) {
                location.run {
                    latitude = LocationFetcher.loadStoredLocation().latitude.toDouble()
                    longitude = LocationFetcher.loadStoredLocation().longitude.toDouble()
                }
                val cleverTapInstance = CleverTapAPI.getDefaultInstance(context, null)
                cleverTapInstance?.setLocation(location)
            }
        } catch (_: Exception) {

        }
    }

}
