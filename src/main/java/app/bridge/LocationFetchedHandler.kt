/*
 * Reacts to a fetched location for a WebViewActivity. For the login or session sources it hands
 * the location to the presenter; otherwise it answers the page's pending location callback. It
 * then logs fetch analytics, stops the location timeout timer and may push the location. It shares
 * locationTimer, locationRequestTime and locationCallbackFn with LocationTimeoutTask. Each of the
 * two clears the callback name after calling the page, and a page call is only made while that
 * name is non-empty.
 */
package app.bridge

import app.bitrate.LocationBaseModel
import app.bitrate.LocationInfo
import app.bitrate.TimeUtils
import app.config.AnalyticsTracker
import app.config.FeatureFlags
import app.config.RemoteConfig
import app.install.referrer.LocationPusher
import com.caltevex.android.webview.WebViewActivity
import com.caltevex.android.webview.jsBridgemodel.BridgeResponse
import java.util.Timer

class LocationFetchedHandler(private val receiver: Any) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        // Both casts throw ClassCastException if the handler is given another value type or
        // receiver type.
        val locationInfo = value as LocationInfo
        val webViewActivity = receiver as WebViewActivity

        // Source names match case-insensitively, and at most one of the three branches runs.
        if (webViewActivity.bean.locationSource.equals("login", true)) {
            webViewActivity.presenter.dispatchEvent(LocationBaseModel("login", locationInfo))
        } else if (webViewActivity.bean.locationSource.equals("session", true)) {
            webViewActivity.presenter.dispatchEvent(LocationBaseModel("session", locationInfo))
        } else if (webViewActivity.bean.waitForLocation && (webViewActivity.locationTimer != null || webViewActivity.bean.locationTimer <= 0) && webViewActivity.locationCallbackFn.length > 0) {
            webViewActivity.evaluateJs("javascript:" + webViewActivity.locationCallbackFn + "(" + webViewActivity.gson.toJson(BridgeResponse("success", "200", locationInfo)) + ")")
            // Clearing the name stops LocationTimeoutTask from calling the same callback again.
            webViewActivity.locationCallbackFn = ""
        }
        // Any error while building or logging analytics is swallowed, so it cannot block the timer
        // cleanup and push below.
        try {
            val timeDiff = System.currentTimeMillis() - webViewActivity.locationRequestTime
            // A blank coordinate or one equal to "0" counts as unavailable, and both latitude and
            // longitude must pass.
            val isLocAvailable = !locationInfo.latitude.isBlank() && locationInfo.latitude != "0" && !locationInfo.longitude.isBlank() && locationInfo.longitude != "0"
            val fetchTime = TimeUtils.parseUtcTime(locationInfo.locationFetchTime)
            // With locationExpiryMins set to, say, 5, the fix expires 300000 ms after its fetch
            // time. A value of -1 falls back to the remote config timeout.
            val isExpired = if (webViewActivity.bean.locationExpiryMins != -1) System.currentTimeMillis() > webViewActivity.bean.locationExpiryMins * 60 * 1000 + fetchTime
            else System.currentTimeMillis() > RemoteConfig.locationExpireTimeoutMillis + fetchTime
            // For sources listed for the geolocation API, its timeout seconds are added as
            // milliseconds. For example, locationTimer 10000 plus 5 s gives 15000.
            val effectiveTimeout = if (FeatureFlags.isGeolocationApiEnabled && FeatureFlags.geolocationSources.contains(webViewActivity.bean.source)) webViewActivity.bean.locationTimer + (FeatureFlags.geolocationTimeoutSecs * 1000) else webViewActivity.bean.locationTimer
            AnalyticsTracker.logEvent("loc_fetch", "get_location", "success", properties = mapOf(
                "source" to webViewActivity.bean.source,
                "locationTimer" to webViewActivity.bean.locationTimer,
                "finalTimeout" to effectiveTimeout,
                "waitForLocation" to webViewActivity.bean.waitForLocation,
                "locFetchTimeTaken" to timeDiff, "isLocAvailable" to isLocAvailable, "isMock" to locationInfo.isMock,
                "isLastLocation" to locationInfo.isLastLocation, "locFetchTime" to fetchTime, "locProvider" to locationInfo.locProvider,
                "isLocExpired" to isExpired
            ))
        } catch (th: Throwable) {
        }
        // Cancelling and nulling the timer stops any scheduled LocationTimeoutTask from running
        // later. When no timer is pending, nothing happens here.
        webViewActivity.locationTimer?.let { timer: Timer ->
            timer.cancel()
            webViewActivity.locationTimer = null
            webViewActivity.locationRequestTime = 0L
        }
        try {
            if (FeatureFlags.isCleverTapEnabled()) {
                // Walk the config tree along "location/pushLocation"
                var config: Any? = FeatureFlags.featureSet
                // Each key descends one level only while the current value is a Map. A missing key
                // gives null, and a non-map value on the path ends in an empty config, so the flag
                // reads as false.
                for (key in "location/pushLocation".split('/')) {
                    if (config is Map<*, *>) {
                        config = config[key]
                    }
                }
                val locationConfig = config as? Map<*, *>
                val isClevertapEnabled = (locationConfig ?: emptyMap<Any?, Any?>())["clevertapEnabled"] as? Boolean
                // The push needs the flag to be true and the same non-blank, non-zero coordinates
                // that isLocAvailable requires.
                if ((isClevertapEnabled ?: false) && !locationInfo.latitude.isBlank() && locationInfo.latitude != "0" && !locationInfo.longitude.isBlank() && locationInfo.longitude != "0") {
                    LocationPusher.pushLocation(webViewActivity)
                }
            }
        } catch (th2: Throwable) {
        }
    }
}
