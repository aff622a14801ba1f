/*
 * Serves as the success callback of a location-settings check: it logs an enableGps success event
 * carrying params, then notifies the listener if one was given.
 */
package app.device

import app.config.AnalyticsTracker
import com.google.android.gms.location.LocationSettingsResponse

internal class GpsEnableAction(
    private val params: Map<String, Any?>,
    cb: GpsResultListener?
) : (LocationSettingsResponse) -> Unit {
    private val callback: GpsResultListener? = cb

    override fun invoke(response: LocationSettingsResponse) {
        AnalyticsTracker.logEvent("loc_fetch", "enableGps", "success", extraParams = params)
        callback?.onGpsEnabled()
    }
}
