/*
 * Obtains a device location for a requesting source and hands it to a callback as a LocationInfo,
 * falling back step by step when no fix is available. requestFusedLocation asks the fused provider
 * for its last location. When there is none, it starts periodic fused updates, and optionally
 * LocationManager ("compat") updates, then arms a retry timer. requestLastKnownLocation reads the
 * platform's last-known fixes; when those fail it either loops back to requestFusedLocation or
 * asks a geolocation web API. The paths shown here end in publishLocation, which fills in
 * coordinates, stops updates, cancels the retry timer and invokes the callback. All state sits in
 * mutable fields of this singleton, so the timers, listeners and overlapping requests share one
 * retry counter, one set of timers and one set of LocationInfo slots.
 */
package app.bitrate

import app.background.SyncCallbackAdapter
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import androidx.core.location.LocationManagerCompat
import androidx.core.location.LocationRequestCompat
import app.device.loge
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import androidx.core.content.ContextCompat
import app.config.AnalyticsTracker
import app.config.ApiClientFactory
import app.config.FeatureFlags
import app.config.RemoteConfig
import app.reporting.ErrorReporter
import reflect.holders.IntRef
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

object LocationFetcher {

    /**
     * Key pair used only by the geolocation API branch of requestLastKnownLocation. Colons are
     * stripped from shaKey before use, and both values must be non-empty for the request to be
     * sent.
     */
    interface ApiCredentials {
        val shaKey: String
        val apiKey: String
    }

    /**
     * Cleared by every publishLocation call, so it must be set again before each request that may
     * reach the geolocation API.
     */
    @JvmField
    var credentials: ApiCredentials? = null

    /**
     * A fix from the compat listener path. The retry timer publishes it instead of retrying if it
     * has not yet expired. stopUpdates and publishLocation both reset it to null.
     */
    @JvmField
    var cachedLocation: Location? = null
    /**
     * Timestamp of the last-known fix accepted by requestLastKnownLocation. It is the base for
     * that fix's locationExpireAt.
     */
    @JvmField
    var lastLocationTime: Long = 0
    /**
     * Raw GoogleApiAvailability result from the latest isPlayServicesAvailable call; only
     * ConnectionResult.SUCCESS counts as available.
     */
    @JvmField
    var playServicesStatus: Int = 0
    /**
     * True while fused periodic updates are outstanding. requestFusedLocation clears it on entry
     * and sets it when it registers updates. The retry timer only acts while it is still true.
     */
    @JvmField
    var fusedActive: Boolean = false
    /**
     * The fused update callback currently registered, kept so the retry timer can remove exactly
     * that callback from the provider.
     */
    @JvmField
    var fusedCallback: LocationFetchCallback? = null
    /**
     * Listener registered with LocationManagerCompat for every enabled compat provider;
     * stopUpdates removes it.
     */
    @JvmField
    var compatListener: CompatLocationListener? = null
    /**
     * Set when compat updates start and nulled by stopUpdates; its removal in stopUpdates needs
     * both it and compatListener to be non-null.
     */
    @JvmField
    var locationManager: LocationManager? = null
    /**
     * Guards against starting compat updates twice. Set before registration and cleared by
     * stopUpdates, including when registration fails.
     */
    @JvmField
    var compatUpdatesActive: Boolean = false
    /**
     * Timer that re-requests fused location after a timeout. publishLocation cancels and nulls it
     * once a result is delivered.
     */
    @JvmField
    var retryTimer: Timer? = null
    /**
     * Timer that runs CompatTimeoutTask after the compat timeout; stopUpdates cancels it.
     */
    @JvmField
    var compatTimer: Timer? = null
    /**
     * Starts at -1, and each fused update request pre-increments it, so the first attempt is 0. It
     * is compared against maxRetryCount in requestLastKnownLocation and selects the request
     * priority in requestFusedLocation.
     */
    @JvmField
    var retryCount: Int = -1
    /**
     * When true, isPlayServicesAvailable skips the location-enabled check; the value is also
     * logged with each request's metadata.
     */
    @JvmField
    var skipCheck: Boolean = false
    /**
     * Slot for a fused last-location fix, filled by publishLocation; loadStoredLocation prefers it
     * over the other two slots.
     */
    @JvmField
    val currentLocation = LocationInfo()
    /**
     * Slot for a platform last-known fix, or the object published when every fallback fails;
     * loadStoredLocation reads it third.
     */
    @JvmField
    val lastLocation = LocationInfo()
    /**
     * Slot for the compat fix, published by the retry timer and read second by loadStoredLocation.
     */
    @JvmField
    val compatLocation = LocationInfo()
    @JvmField
    val gson = GsonBuilder().create()
    /**
     * Copied into every published LocationInfo's isLocationEnabled field by publishLocation.
     */
    @JvmField
    var deviceInfo: String = ""
    /**
     * Each key maps to itself. A configured fused priority outside these four keys therefore falls
     * back to PRIORITY_HIGH_ACCURACY rather than reaching the LocationRequest.
     */
    @JvmField
    val priorityMap: Map<Int, Int> = mapOf(
        100 to 100,
        102 to 102,
        104 to 104,
        105 to 105
    )

    /**
     * Tears down compat updates. The flags and references are reset after the try block, so they
     * are cleared even when removeUpdates or cancel throws. publishLocation calls this whenever it
     * publishes a fresh fix.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun stopUpdates() {
        // Copies the fields to locals so that both null checks and the removal see the same
        // references.
        try {
            val manager = locationManager
            val listener = compatListener
            if (manager != null && listener != null) {
                LocationManagerCompat.removeUpdates(manager, listener)
            }
            compatTimer?.cancel()
        } catch (_: Throwable) {}
        compatUpdatesActive = false
        compatTimer = null
        locationManager = null
        // Clearing this means the retry timer will no longer publish a compat fix for the finished
        // request.
        cachedLocation = null
    }

    /**
     * Second stage of the fallback chain. It tries the network last-known fix, then GPS (API 30+)
     * and fused (API 31+), each only when its featureset flag is true. An invalid result either
     * retries through requestFusedLocation, while retries remain and services are up, or ends in
     * the geolocation API or stored data. A valid fix is saved to prefs and published through the
     * lastLocation slot.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun requestLastKnownLocation(
        context: Context,
        source: String,
        locationTimer: Long,
        expiryMinutes: Int,
        onLocationFetched: (LocationInfo) -> Unit
    ) {
        val metadata = linkedMapOf<String, Any>(
            "source" to source,
            "isFeTimerScheduled" to (locationTimer > 0),
            "locationTimer" to locationTimer,
            "skipCheck" to skipCheck
        )
        // Despite its name, this holds the Play services and location-enabled check, not an ID. It
        // gates the retry branch and is logged as isFlpServiceAvailable.
        val androidId = isPlayServicesAvailable(context)
        var location: Location? = null
        var hasCoarse = 0
        // Without coarse permission no provider is queried, location stays null, and hasCoarse = 0
        // blocks the retry branch.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            hasCoarse = 1
            location = lastKnownLocation(context, LocationManager.NETWORK_PROVIDER, source)
            if (location == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                var gpsEnabled = false
                if (((((AnalyticsTracker.getConfigMap("featureset") as? Map<String, Any>)?.get("location") as? Map<String, Any>)?.get("lastKnownLocProvider") as? Map<String, Any>)?.get("isGpsEnabled") as? Boolean) == true) {
                    gpsEnabled = true
                }
                if (gpsEnabled) {
                    location = lastKnownLocation(context, LocationManager.GPS_PROVIDER, source)
                }
            }
            if (location == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                var fusedEnabled = false
                if (((((AnalyticsTracker.getConfigMap("featureset") as? Map<String, Any>)?.get("location") as? Map<String, Any>)?.get("lastKnownLocProvider") as? Map<String, Any>)?.get("isFusedEnabled") as? Boolean) == true) {
                    fusedEnabled = true
                }
                if (fusedEnabled) {
                    location = lastKnownLocation(context, LocationManager.FUSED_PROVIDER, source)
                }
            }
        }
        val retryEnabled = FeatureFlags.isLocationRetryEnabled
        // The same shared lastLocation object is published on both the failure and success paths,
        // so earlier values stay in it until they are overwritten.
        val locationInfo = lastLocation
        // A latitude or longitude of exactly 0.0 is treated as no fix.
        if (location == null || location.latitude == 0.0 || location.longitude == 0.0) {
            // With a front-end timer, retries are limited to what fits into the remaining time.
            val maxRetry = if (locationTimer > 0) {
                val r = FeatureFlags.locationRetryTimeout
                val t = FeatureFlags.locationRetryMinTimeout
                // Example: locationTimer 10000, retry timeout 3000, min timeout 2000 gives (10000
                // - 3000 - 600) / 2000 = 3 retries. A min timeout of 0 or less disables retries.
                if (t > 0) ((locationTimer - r - 600L) / t).toInt() else 0
            } else {
                ((((FeatureFlags.featureSet as? Map<String, Any>)?.get("location") as? Map<String, Any>)?.get("locationRetry") as? Map<String, Any>)?.get("maxRetryCount") as? Number)?.toInt() ?: 3
            }
            // retryCount starts at -1, so with maxRetry 3 the attempts at counts -1, 0, 1 and 2
            // retry, and the chain stops once the count reaches 3.
            val shouldRetry = maxRetry > 0 && retryCount < maxRetry
            // Retrying is only attempted when the feature flag is on, coarse permission is held
            // and Play services plus location are available. Otherwise the method falls through to
            // the geolocation API or stored data.
            if (shouldRetry && retryEnabled && hasCoarse == 1 && androidId) {
                AnalyticsTracker.logEvent("loc_fetch", "loc_last_known", "retry", "Location invalid", screen = "", metadata = metadata)
                retryTimer?.cancel()
                retryTimer = null
                // Passing skipPeriodicUpdates = false lets the fused stage start periodic updates
                // and a new retry timer again.
                requestFusedLocation(context, source, locationTimer, expiryMinutes, false, onLocationFetched)
            } else {
                metadata["isRetryEnabled"] = retryEnabled
                metadata["coarseLocation"] = hasCoarse
                metadata["isFlpServiceAvailable"] = androidId
                metadata["continueRetry"] = shouldRetry
                metadata["retryCount"] = retryCount
                metadata["maxRetryCount"] = maxRetry
                metadata["locationTimer"] = locationTimer
                metadata["retryTimeout"] = FeatureFlags.locationRetryTimeout
                metadata["minRetryTimeout"] = FeatureFlags.locationRetryMinTimeout
                // The web geolocation request is made only for sources listed in the remote
                // config. All other sources publish with no fix, which makes publishLocation fill
                // in stored coordinates.
                if (FeatureFlags.isGeolocationApiEnabled && FeatureFlags.geolocationSources.contains(source)) {
                    AnalyticsTracker.logEvent("loc_fetch", "geolocation_api", "init", "Geolocation Api Requested", screen = "", metadata = metadata)
                    try {
                        // The HTTP timeout in seconds defaults to 2 when the featureset has no
                        // numeric httpTimeoutInSecs.
                        val timeout = (((((AnalyticsTracker.getConfigMap("featureset") as? Map<String, Any>)?.get("location") as? Map<String, Any>)?.get("geolocationApi") as? Map<String, Any>)?.get("httpTimeoutInSecs") as? Number) ?: 2).toLong()
                        val currentCreds = credentials
                        val shaKey = currentCreds?.shaKey?.replace(":", "") ?: ""
                        val apiKey = currentCreds?.apiKey ?: ""
                        if (shaKey.isNotEmpty() && apiKey.isNotEmpty()) {
                            // Lazily creates the shared factory before createApi is called.
                            if (ApiClientFactory.instance == null) {
                                ApiClientFactory.instance = ApiClientFactory()
                            }
                            checkNotNull(ApiClientFactory.instance)
                            val api = ApiClientFactory.createApi(context.packageName, timeout, shaKey)
                            // The response is handled asynchronously by GeolocationCallback, so
                            // this branch does not call publishLocation itself.
                            api.fetchGeolocation(
                                RemoteConfig.geoLocationApiUrl + apiKey,
                                mapOf("considerIp" to true)
                            ).enqueue(GeolocationCallback(context, metadata, onLocationFetched))
                        } else {
                            AnalyticsTracker.logEvent("loc_fetch", "geolocation_api", "failure", "shaKey or apiKey is empty", screen = "", metadata = metadata)
                            // Publishing with a null fix makes publishLocation copy coordinates
                            // from loadStoredLocation.
                            publishLocation(context, locationInfo, null, onLocationFetched)
                        }
                    } catch (t: Throwable) {
                        loge(t)
                        AnalyticsTracker.logEvent(
                            "loc_fetch", "geolocation_api", "exception",
                            t.localizedMessage?.take(99) ?: ""
                        )
                        publishLocation(context, locationInfo, null, onLocationFetched)
                    }
                } else {
                    AnalyticsTracker.logEvent(
                        "loc_fetch", "loc_last_known", "failure",
                        "coarseLocation - $hasCoarse", screen = "", metadata = metadata
                    )
                    publishLocation(context, locationInfo, null, onLocationFetched)
                }
            }
        } else {
            // A null provider is stored and logged as an empty string.
            val resolvedProvider = location.provider ?: ""
            metadata["locProvider"] = resolvedProvider
            AnalyticsTracker.logEvent("loc_fetch", "loc_last_known", "success", screen = "", metadata = metadata)
            locationInfo.isLastLocation = "1"
            lastLocationTime = location.time
            // The expiry uses the fix's own time, not the current time, so an old last-known fix
            // may already be expired when it is published.
            locationInfo.locationExpireAt = lastLocationTime + RemoteConfig.locationExpireTimeoutMillis
            locationInfo.locationFetchTime = TimeUtils.formatUtcTime(lastLocationTime)
            locationInfo.locProvider = resolvedProvider
            try {
                // A failure to save is ignored, so publishing still happens.
                SessionPrefs.saveLastLocation(
                    location.latitude.toString(),
                    location.longitude.toString(),
                    isMockLocation(location),
                    lastLocationTime,
                    resolvedProvider
                )
            } catch (_: Exception) {}
            publishLocation(context, locationInfo, location, onLocationFetched)
        }
    }

    /**
     * Returns the platform's cached fix for one provider, or null when the provider is disabled,
     * when the system has no cached fix, or when the lookup throws. Disabled and failed lookups
     * are logged with the source.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun lastKnownLocation(context: Context, provider: String, source: String): Location? {
        val metadata = mapOf("source" to source)
        try {
            val manager = context.getSystemService("location") as LocationManager
            if (manager.isProviderEnabled(provider)) {
                return manager.getLastKnownLocation(provider)
            }
            AnalyticsTracker.logEvent("loc_fetch", "get_lkl_provider", "failure", "$provider disabled", metadata = metadata)
        } catch (e: Exception) {
            loge(e)
            AnalyticsTracker.logEvent("loc_fetch", "get_lkl_provider", "exception", e.localizedMessage, metadata = metadata)
            e.localizedMessage
            SessionPrefs.userId
        }
        return null
    }

    /**
     * Builds a fresh LocationInfo from the best available saved fix. The in-memory slots are
     * checked in the order current, compat, last, and the first with non-blank, non-"0"
     * coordinates is copied. When none qualifies, prefs are read instead. When prefs hold no
     * timestamps either, an empty LocationInfo is returned.
     */
    @JvmStatic
    fun loadStoredLocation(): LocationInfo {
        var updatedLocationData = LocationInfo()
        when {
            !currentLocation.latitude.isNullOrBlank() && currentLocation.latitude != "0" &&
                !currentLocation.longitude.isNullOrBlank() && currentLocation.longitude != "0" -> {
                // copy() leaves the shared slot untouched. Only the copy gets its expiry and
                // provider rebuilt from the saved fetch time, and isLastLocation "0" marks it as a
                // current fix.
                updatedLocationData = currentLocation.copy().apply {
                    isLastLocation = "0"
                    val currentLocalTime = SessionPrefs.getLongPref("currentLocationFetchTIme")
                    locationExpireAt = currentLocalTime + RemoteConfig.locationExpireTimeoutMillis
                    locationFetchTime = TimeUtils.formatUtcTime(currentLocalTime)
                    locProvider = SessionPrefs.getStringPref("currentLocProvider", "")
                }
            }

            !compatLocation.latitude.isNullOrBlank() && compatLocation.latitude != "0" &&
                !compatLocation.longitude.isNullOrBlank() && compatLocation.longitude != "0" -> {
                updatedLocationData = compatLocation.copy().apply {
                    isLastLocation = "0"
                    val currentLocalTime = SessionPrefs.getLongPref("compatLocationFetchTIme")
                    locationExpireAt = currentLocalTime + RemoteConfig.locationExpireTimeoutMillis
                    locationFetchTime = TimeUtils.formatUtcTime(currentLocalTime)
                    locProvider = SessionPrefs.getStringPref("compatLocProvider", "")
                }
            }

            !lastLocation.latitude.isNullOrBlank() && lastLocation.latitude != "0" &&
                !lastLocation.longitude.isNullOrBlank() && lastLocation.longitude != "0" -> {
                updatedLocationData = lastLocation.copy().apply {
                    isLastLocation = "1"
                    val currentLocalTime = SessionPrefs.getLongPref("lastLocationFetchTIme")
                    locationExpireAt = currentLocalTime + RemoteConfig.locationExpireTimeoutMillis
                    locationFetchTime = TimeUtils.formatUtcTime(currentLocalTime)
                    locProvider = SessionPrefs.getStringPref("lastLocProvider", "")
                }
            }

            else -> {
                // Falls back to prefs and picks the source with the newest fetch time. A source
                // wins only when strictly newer than both others.
                val currentLocalTime = SessionPrefs.getLongPref("currentLocationFetchTIme")
                val compatLocalTime = SessionPrefs.getLongPref("compatLocationFetchTIme")
                val lastLocalTime = SessionPrefs.getLongPref("lastLocationFetchTIme")

                when {
                    currentLocalTime > compatLocalTime && currentLocalTime > lastLocalTime -> {
                        updatedLocationData.apply {
                            isLastLocation = "0"
                            latitude = SessionPrefs.getStringPref("currentLatitude", "0")
                            longitude = SessionPrefs.getStringPref("currentLongitude", "0")
                            isMock = SessionPrefs.getBooleanPref("isCurrentLocationMock")
                            locationExpireAt = currentLocalTime + RemoteConfig.locationExpireTimeoutMillis
                            locationFetchTime = TimeUtils.formatUtcTime(currentLocalTime)
                            isLocationEnabled = SessionPrefs.getLocationEnabled()
                            locProvider = SessionPrefs.getStringPref("currentLocProvider", "")
                        }
                    }

                    compatLocalTime > currentLocalTime && compatLocalTime > lastLocalTime -> {
                        updatedLocationData.apply {
                            isLastLocation = "0"
                            latitude = SessionPrefs.getStringPref("compatLatitude", "0")
                            longitude = SessionPrefs.getStringPref("compatLongitude", "0")
                            isMock = SessionPrefs.getBooleanPref("isCompatLocationMock")
                            locationExpireAt = compatLocalTime + RemoteConfig.locationExpireTimeoutMillis
                            locationFetchTime = TimeUtils.formatUtcTime(compatLocalTime)
                            isLocationEnabled = SessionPrefs.getLocationEnabled()
                            locProvider = SessionPrefs.getStringPref("compatLocProvider", "")
                        }
                    }

                    // Also reached on ties, for example current and compat both at 5000 with last
                    // at 0. If lastLocalTime is 0 too, no branch matches and the empty object is
                    // returned.
                    lastLocalTime > 0L -> {
                        updatedLocationData.apply {
                            isLastLocation = "1"
                            latitude = SessionPrefs.getStringPref("lastLatitude", "0")
                            longitude = SessionPrefs.getStringPref("lastLongitude", "0")
                            locationExpireAt = lastLocalTime + RemoteConfig.locationExpireTimeoutMillis
                            locationFetchTime = TimeUtils.formatUtcTime(lastLocalTime)
                            isLocationEnabled = SessionPrefs.getLocationEnabled()
                            isMock = SessionPrefs.getBooleanPref("isLastLocationMock")
                            locProvider = SessionPrefs.getStringPref("lastLocProvider", "")
                        }
                    }
                }
            }
        }
        return updatedLocationData
    }

    /**
     * First stage of the fallback chain. When permission and Play services allow it, it reads the
     * fused last location asynchronously. A fix is published directly. A missing fix starts
     * periodic fused updates (and compat updates for users in the rollout) unless
     * skipPeriodicUpdates is set, in which case it falls back to requestLastKnownLocation.
     * Separately, a retry timer is armed at call time, independent of the asynchronous result.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun requestFusedLocation(
        context: Context,
        source: String,
        locationTimer: Long,
        expiryMinutes: Int,
        skipPeriodicUpdates: Boolean,
        onFetched: (LocationInfo) -> Unit
    ) {
        // Reset on entry so a retry timer from an earlier call will not act unless this call
        // registers new updates.
        fusedActive = false
        val metadata = mapOf<String, Any>(
            "source" to source,
            "isFeTimerScheduled" to (locationTimer > 0),
            "locationTimer" to locationTimer,
            "skipPeriodicUpdates" to skipPeriodicUpdates,
            "skipCheck" to skipCheck
        )
        var hasFlp = isPlayServicesAvailable(context)
        var hasCoarse = 0
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            hasCoarse = 1
        }
        var fusedProvider = LocationServices.getFusedLocationProviderClient(context)
        // The else branches below check Play services first, so a device lacking both permission
        // and Play services logs "FLP service not available".
        if (hasCoarse != 0 && hasFlp) {
            @Suppress("MissingPermission")
            fusedProvider.lastLocation
                .addOnSuccessListener(SyncCallbackAdapter({ location: Location? ->
                    if (location == null && !skipPeriodicUpdates) {
                        // Compat updates run alongside the fused request. They start only once,
                        // and only for users inside the configured rollout.
                        if (!compatUpdatesActive) {
                            val isEnabled = ((MapPathResolver.getByPath(AnalyticsTracker.getConfigMap("featureset") as Map<String, Any?>?, "location/compat") as? Map<String, Any>)?.get("isEnabled") as? Number) ?: 0
                            val rolloutPercent = ((MapPathResolver.getByPath(AnalyticsTracker.getConfigMap("featureset") as Map<String, Any?>?, "location/compat") as? Map<String, Any>)?.get("rolloutPercent") as? Number) ?: 0
                            if (SessionPrefs.isUserInRolloutPercent(isEnabled.toInt(), rolloutPercent.toInt())) {
                                val compatMetadata = metadata
                                if (!compatUpdatesActive) {
                                    // Set before any registration, so a concurrent entry sees it
                                    // as already active; stopUpdates clears it on failure.
                                    compatUpdatesActive = true
                                    try {
                                        AnalyticsTracker.logEvent("loc_fetch", "loc_fused_provider", "retry", "Periodic compat updates requested", screen = "", metadata = compatMetadata)
                                        locationManager = context.getSystemService("location") as? LocationManager
                                        val enabledProviders = locationManager?.getProviders(true) ?: emptyList<String>()
                                        if (enabledProviders.isEmpty()) {
                                            AnalyticsTracker.logEvent("loc_fetch", "loc_compat_periodic_updates", "failure", "No providers enabled", screen = "", metadata = compatMetadata)
                                            stopUpdates()
                                        } else {
                                            // Candidate providers depend on API level (fused needs
                                            // 31, GPS is used from 30); only those reported
                                            // enabled are registered.
                                            val providersToUse = when {
                                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                                                    listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER)
                                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                                                    listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                                                else ->
                                                    listOf(LocationManager.NETWORK_PROVIDER)
                                            }
                                            compatListener = CompatLocationListener(compatMetadata)
                                            val interval = (((MapPathResolver.getByPath(AnalyticsTracker.getConfigMap("featureset") as Map<String, Any?>?, "location/compat") as? Map<String, Any>)?.get("interval") as? Number) ?: 1000).toLong()
                                            val requestBuilder = LocationRequestCompat.Builder(interval)
                                            val priorityValue = (((MapPathResolver.getByPath(AnalyticsTracker.getConfigMap("featureset") as Map<String, Any?>?, "location/compat") as? Map<String, Any>)?.get("priority") as? Number) ?: LocationRequestCompat.QUALITY_HIGH_ACCURACY).toInt()
                                            // An unsupported quality throws here. The catch below
                                            // reports it and stops compat updates, and the fused
                                            // request that follows still goes ahead.
                                            if (priorityValue != LocationRequestCompat.QUALITY_LOW_POWER && priorityValue != LocationRequestCompat.QUALITY_BALANCED_POWER_ACCURACY && priorityValue != LocationRequestCompat.QUALITY_HIGH_ACCURACY) {
                                                throw IllegalArgumentException(String.format("quality must be a defined QUALITY constant, not %d", priorityValue))
                                            }
                                            requestBuilder.setQuality(priorityValue)
                                            val compatRequest = requestBuilder.build()
                                            // Each enabled provider gets its own new single-thread
                                            // executor, and a null manager or listener skips that
                                            // provider. CompatTimeoutTask is then scheduled after
                                            // the compat timeout, 12000 ms unless configured.
                                            for (provider in providersToUse) {
                                                if (provider in enabledProviders && compatListener != null) {
                                                    LocationManagerCompat.requestLocationUpdates(locationManager ?: continue, provider, compatRequest, Executors.newSingleThreadExecutor(), compatListener ?: continue)
                                                }
                                            }
                                            (Timer().also { compatTimer = it }).schedule(
                                                CompatTimeoutTask(compatMetadata),
                                                ((MapPathResolver.getByPath(AnalyticsTracker.getConfigMap("featureset") as Map<String, Any?>?, "location/compat") as? Map<String, Any>)?.get("timeout") as? Number ?: 12000).toLong()
                                            )
                                        }
                                    } catch (t: Throwable) {
                                        ErrorReporter.getInstance().report(t)
                                        stopUpdates()
                                    }
                                }
                            }
                        }
                        AnalyticsTracker.logEvent("loc_fetch", "loc_fused_provider", "retry", "Periodic updates requested", screen = "", metadata = metadata)
                        // Pre-increment: the first fused update request sees attempt 0 and uses
                        // the configured priority; every later one uses balanced accuracy.
                        val attempt = ++retryCount
                        fusedActive = true
                        // Retries use balanced accuracy; the first request uses the configured priority.
                        val requestPriority = if (attempt > 0) {
                            Priority.PRIORITY_BALANCED_POWER_ACCURACY
                        } else {
                            val configuredPriority = (((((AnalyticsTracker.getConfigMap("featureset") as? Map<String, Any>)?.get("location") as? Map<String, Any>)?.get("fusedProvider") as? Map<String, Any>)?.get("priority") as? Number) ?: Priority.PRIORITY_HIGH_ACCURACY).toInt()
                            priorityMap[configuredPriority] ?: Priority.PRIORITY_HIGH_ACCURACY
                        }
                        val requestMetadata = mapOf(
                            "source" to source,
                            "retryCount" to retryCount,
                            "requestPriority" to requestPriority
                        )
                        val ref = IntRef()
                        val request = LocationRequest.create()
                        // Defaults are a 2000 ms interval and a 1000 ms fastest interval; a
                        // negative fastest interval fails the precondition and throws.
                        val updateInterval = (((MapPathResolver.getByPath(AnalyticsTracker.getConfigMap("featureset") as Map<String, Any?>?, "location/fusedProvider") as? Map<String, Any>)?.get("interval") as? Number) ?: 2000).toLong()
                        request.setInterval(updateInterval)
                        val fastestInterval = (((MapPathResolver.getByPath(AnalyticsTracker.getConfigMap("featureset") as Map<String, Any?>?, "location/fusedProvider") as? Map<String, Any>)?.get("fastestInterval") as? Number) ?: 1000).toLong()
                        Preconditions.checkArgument(fastestInterval >= 0L, "illegal fastest interval: %d", fastestInterval)
                        request.setFastestInterval(fastestInterval)
                        // The fused provider stops after five updates for this request.
                        request.setNumUpdates(5)
                        request.setPriority(requestPriority)
                        val callback = LocationFetchCallback(ref, fusedProvider, context, source, locationTimer, expiryMinutes, onFetched, requestMetadata)
                        // Stored so the retry timer can remove this exact callback.
                        fusedCallback = callback
                        val looper = Looper.myLooper()
                        // Looper.myLooper() is null on a thread without a looper, and the !! then
                        // throws.
                        fusedProvider.requestLocationUpdates(request, callback, looper!!)
                    } else if (location != null) {
                        val resolvedProvider = location.provider ?: "fused"
                        val updatedMetadata = metadata.toMutableMap().also { it["locProvider"] = resolvedProvider }
                        AnalyticsTracker.logEvent("loc_fetch", "loc_fused_provider", "success", screen = "", metadata = updatedMetadata)
                        // The shared currentLocation slot is updated with a fresh expiry and
                        // published. It is then saved to prefs, so loadStoredLocation can recover
                        // it later.
                        currentLocation.apply {
                            isLastLocation = "0"
                            val currentTime = System.currentTimeMillis()
                            locationExpireAt = currentTime + RemoteConfig.locationExpireTimeoutMillis
                            locationFetchTime = TimeUtils.formatUtcTime(currentTime)
                            locProvider = resolvedProvider
                            // Publishing also calls stopUpdates and cancels the retry timer.
                            publishLocation(context, this, location, onFetched)
                            try {
                                SessionPrefs.saveCurrentLocation(
                                    location.latitude.toString(),
                                    location.longitude.toString(),
                                    isMockLocation(location),
                                    currentTime,
                                    resolvedProvider
                                )
                            } catch (_: Exception) {}
                        }
                    } else {
                        // This branch runs when lastLocation is null and skipPeriodicUpdates is
                        // true, as on the retry timer's re-request, so the chain moves on to
                        // platform last-known fixes.
                        AnalyticsTracker.logEvent("loc_fetch", "loc_fused_provider", "failure", "LKL request trigger after timeout", screen = "", metadata = metadata)
                        requestLastKnownLocation(context, source, locationTimer, expiryMinutes, onFetched)
                    }
                    Unit
                }, 7)).addOnFailureListener(FusedFailureListener(metadata, context, source, locationTimer, expiryMinutes, onFetched))
        } else if (!hasFlp) {
            AnalyticsTracker.logEvent("loc_fetch", "loc_fused_provider", "failure", "FLP service not available", screen = "", metadata = metadata)
            requestLastKnownLocation(context, source, locationTimer, expiryMinutes, onFetched)
        } else {
            AnalyticsTracker.logEvent("loc_fetch", "loc_fused_provider", "failure", "permissions not granted", screen = "", metadata = metadata)
            requestLastKnownLocation(context, source, locationTimer, expiryMinutes, onFetched)
        }

        // The timer is armed only when retries are enabled and the fused stage was attempted. A
        // call with skipPeriodicUpdates set never arms another, which bounds the timer chain at
        // one re-request.
        if (FeatureFlags.isLocationRetryEnabled && hasCoarse != 0 && hasFlp) {
            if (!skipPeriodicUpdates) {
                // A front-end timer with at least one earlier attempt switches to the shorter
                // minimum timeout.
                val timeout = if (locationTimer > 0L && retryCount > -1) {
                    FeatureFlags.locationRetryMinTimeout
                } else {
                    FeatureFlags.locationRetryTimeout
                }
                retryTimer = (Timer().also {
                    it.schedule(object : TimerTask() {
                        override fun run() {
                            try {
                                // If fusedActive is false, the request this timer belongs to did
                                // not register updates, so the timer does nothing.
                                if (fusedActive) {
                                    val callback = fusedCallback
                                    if (callback != null) {
                                        fusedProvider.removeLocationUpdates(callback)
                                    }
                                    val timeoutMetadata = metadata.toMutableMap()
                                    if (cachedLocation != null) {
                                        val fetchedAt = cachedLocation?.time
                                            ?: SessionPrefs.getLongPref("compatLocationFetchTIme")
                                        val expired = try {
                                            // Example: expiryMinutes 10 gives 600000 ms after the
                                            // fix time; -1 uses the remote config expiry.
                                            val expireAt = fetchedAt + (if (expiryMinutes == -1) RemoteConfig.locationExpireTimeoutMillis else (expiryMinutes * 60 * 1000).toLong())
                                            System.currentTimeMillis() > expireAt
                                        } catch (_: Throwable) {
                                            false
                                        }
                                        // A still valid compat location is published instead of retrying.
                                        if (!expired) {
                                            AnalyticsTracker.logEvent("loc_fetch", "loc_compat_periodic_updates", "success", "on FLP timeout", screen = "", metadata = timeoutMetadata)
                                            publishLocation(context, compatLocation, cachedLocation, onFetched)
                                            return
                                        }
                                    }
                                    timeoutMetadata["retryCount"] = retryCount
                                    timeoutMetadata["timeout"] = timeout
                                    AnalyticsTracker.logEvent("loc_fetch", "loc_fused_provider", "retry", "FLP timeout", screen = "", metadata = timeoutMetadata)
                                    // skipPeriodicUpdates = true means a missing last location now
                                    // goes straight to requestLastKnownLocation instead of
                                    // restarting updates.
                                    requestFusedLocation(context, source, locationTimer, expiryMinutes, true, onFetched)
                                }
                            } catch (_: Throwable) {}
                        }
                    }, timeout)
                })
            } else {
                AnalyticsTracker.logEvent("loc_fetch", "loc_fused_provider", "retry", "FLP timer ignored", screen = "", metadata = metadata)
            }
        }
    }

    /**
     * Final delivery step. It stamps the Android ID (cached once read, "0" if unavailable) and the
     * deviceInfo flag. With a fix, it copies coordinates and mock status and stops compat updates;
     * without one, it copies the whole stored record from loadStoredLocation. It then cancels the
     * retry timer and clears credentials. The callback runs even when these steps throw, so
     * callers always get the object.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun publishLocation(
        context: Context,
        location: LocationInfo,
        fetchedLocation: Location?,
        onLocationFetched: (LocationInfo) -> Unit
    ) {
        if (AndroidIdProvider.cachedAndroidId == null) {
            try {
                val androidId = Settings.Secure.getString(context.contentResolver, "android_id")
                if (!androidId.isNullOrEmpty()) {
                    AndroidIdProvider.cachedAndroidId = androidId
                }
            } catch (t: Throwable) { loge(t) }
        }
        location.androidId = AndroidIdProvider.cachedAndroidId ?: "0"
        location.isLocationEnabled = deviceInfo
        try {
            if (fetchedLocation != null) {
                location.apply {
                    latitude = fetchedLocation.latitude.toString()
                    longitude = fetchedLocation.longitude.toString()
                    isMock = isMockLocation(fetchedLocation)
                    stopUpdates()
                }
            } else {
                // Fields are copied into the passed object, so the shared slot the caller handed
                // in ends up holding the stored values.
                loadStoredLocation().apply {
                    location.latitude = latitude
                    location.longitude = longitude
                    location.isMock = isMock
                    location.isLastLocation = isLastLocation
                    location.locationExpireAt = locationExpireAt
                    location.locationFetchTime = locationFetchTime
                    location.locProvider = this.locProvider
                }
                cachedLocation = null
            }
            retryTimer?.cancel()
            retryTimer = null
            credentials = null
        } catch (e: Throwable) {
            loge(e)
            AnalyticsTracker.logEvent("loc_fetch", " loc_cell_latLng", "exception", e.localizedMessage)
        }
        onLocationFetched(location)
    }

    /**
     * Returns the stored location as a JSON string with permission, enabled and expiry flags. Any
     * failure returns an empty string.
     */
    @JvmStatic
    fun getLocationJson(context: Context, expiryMinutes: Int, source: String): String {
        return try {
            val locationInfo = loadStoredLocation()
            // Entries marked "1" take the last-known timestamp; all others take
            // currentLocationFetchTIme.
            val locFetchTime = if (locationInfo.isLastLocation == "1") {
                SessionPrefs.getLongPref("lastLocationFetchTIme")
            } else {
                SessionPrefs.getLongPref("currentLocationFetchTIme")
            }
            val timeout = if (expiryMinutes == -1) {
                RemoteConfig.locationExpireTimeoutMillis
            } else {
                (expiryMinutes * 60 * 1000).toLong()
            }
            // Example: fetch time 1000000 with expiryMinutes 5 gives 1000000 + 300000 = 1300000;
            // hasExpired is true once the clock passes that.
            val locationExpireAt = locFetchTime + timeout
            val hasExpired = System.currentTimeMillis() > locationExpireAt
            val locationEnabled = isLocationEnabled(context, false)
            val hasPermission = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            val locProvider = locationInfo.locProvider
            try {
                mapOf(
                    "source" to source,
                    "cacheExpiry" to expiryMinutes,
                    "" to hasExpired,
                    "isPermissionGranted" to hasPermission,
                    "isLocationEnabled" to locationEnabled,
                    "locationExpireAt" to locationExpireAt,
                    "locFetchTime" to locFetchTime,
                    "isLastLocation" to locationInfo.isLastLocation,
                    "isMock" to locationInfo.isMock,
                    "locProvider" to locProvider
                ).let {
                    // Logging failures are swallowed so they cannot block the JSON result.
                    AnalyticsTracker.logEvent("loc_fetch", "get_loc_metadata", "", metadata = it)
                }
            } catch (_: Throwable) {}
            val jsonObject = JsonObject()
            jsonObject.addProperty("isLocationEnabled", locationEnabled)
            jsonObject.addProperty("isPermissionGranted", hasPermission)
            jsonObject.addProperty("latitude", locationInfo.latitude)
            jsonObject.addProperty("longitude", locationInfo.longitude)
            jsonObject.addProperty("locFetchTime", locFetchTime)
            jsonObject.addProperty("locExpiryTimeout", timeout)
            jsonObject.addProperty("", hasExpired)
            jsonObject.addProperty("locationExpireAt", locationExpireAt)
            jsonObject.addProperty("isLastLocation", locationInfo.isLastLocation)
            jsonObject.addProperty("isMock", locationInfo.isMock)
            jsonObject.addProperty("locProvider", locProvider)
            gson.toJson(jsonObject)
        } catch (t: Throwable) {
            loge(t)
            ""
        }
    }

    /** The stored location as JSON, for the page's device info. */
    @JvmStatic
    fun getGeoLocation(): String = gson.toJson(loadStoredLocation())

    /**
     * Refreshes playServicesStatus on each call. Returns true only when location is enabled (or
     * skipCheck bypasses that check) and Play services report SUCCESS.
     */
    @JvmStatic
    fun isPlayServicesAvailable(context: Context): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        playServicesStatus = apiAvailability.isGooglePlayServicesAvailable(context)
        return isLocationEnabled(context, skipCheck) && playServicesStatus == ConnectionResult.SUCCESS
    }

    @JvmStatic
    fun isGpsEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService("location") as? LocationManager
        return locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
    }

    /**
     * A true isDisabled short-circuits to true without querying anything. Otherwise API 28+ also
     * accepts the global location switch, and any error counts as disabled.
     */
    @JvmStatic
    fun isLocationEnabled(context: Context, isDisabled: Boolean): Boolean {
        return if (isDisabled) {
            true
        } else {
            try {
                val locationManager = context.getSystemService("location") as? LocationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    (locationManager?.isLocationEnabled == true) || isGpsEnabled(context) || isNetworkProviderEnabled(context)
                } else {
                    isGpsEnabled(context) || isNetworkProviderEnabled(context)
                }
            } catch (t: Throwable) {
                loge(t)
                false
            }
        }
    }

    /**
     * Uses isMock on API 31+ and isFromMockProvider below it; a null location or a thrown error
     * gives false.
     */
    @JvmStatic
    fun isMockLocation(location: Location?): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                location?.isMock == true
            } else {
                location?.isFromMockProvider == true
            }
        } catch (t: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isNetworkProviderEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService("location") as? LocationManager
        return locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true; an exception yields
     * false.
     */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            } else {
                true
            }
        } catch (t: Throwable) {
            loge(t)
            false
        }
    }

}
