/*
 * Gates and tracks requests for the POST_NOTIFICATIONS permission, mostly for WebView pages.
 * requestPermissionFromWeb stores the pending source, feSource and JS callback name in this
 * object's fields and logs the trigger. It then either asks the system with request code 10112 or
 * skips, answering the page at once. requestPermission(activity, category) records the attempt
 * count and time in SessionPrefs, calls the page back and clears the fields. It can show a
 * PermissionPromptSheet instead when redirectOnExhaust was set by shouldRequestPermission. Because
 * the pending state lives in one shared object, a second request before the first completes
 * overwrites it.
 */
package webview.notify

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.Manifest
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import app.bitrate.AndroidIdProvider
import app.bitrate.MapPathResolver
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.config.FeatureFlags
import app.permission.PermissionPromptSheet
import com.clevertap.android.sdk.CleverTapAPI
import com.caltevex.android.webview.WebViewActivity
import app.reporting.ErrorReporter

/** Notification-permission helper. Holds the state of the pending request (source / redirectOnExhaust / feSource / jsCallback). */
object NotifPermissionHelper {
    /**
     * Stored in SessionPrefs. The count rises by one each time requestPermission completes. The
     * time is in epoch milliseconds and is compared against the retry delay.
     */
    private const val SESSION_KEY_NOTIFPERMREQUESTCOUNT = "notifPermRequestCount"
    private const val SESSION_KEY_NOTIFPERMLASTREQUESTTIME = "notifPermLastRequestTime"

    /**
     * "fe_trigger" marks a page-initiated request, and only for it is the JS callback invoked.
     * triggerPdcrPermission sets "pddb".
     */
    var source: String = ""
    /**
     * Set by shouldRequestPermission and cleared whenever a request finishes or the prompt sheet
     * is shown.
     */
    var redirectOnExhaust: Boolean = false
    var feSource: String = ""
    /**
     * Name of a JavaScript function. It is cleared only by invokeJsCallback after it has been
     * evaluated.
     */
    var jsCallback: String = ""
    /** WebViewActivity's name for [requestPermission]: the answer to a request is recorded and the page called back. */
    fun log(activity: Activity, category: String) = requestPermission(activity, category)

    /** Log request and channel state for webview notification permission analytics. */
    fun logPermissionEvent(activity: Activity, category: String) {
        try {
            val analyticsMap = linkedMapOf<String, Any?>(
                "category" to category,
                "label" to "android.permission.POST_NOTIFICATIONS",
                "action" to "app_permissions",
                "request_count" to SessionPrefs.getLongPref(SESSION_KEY_NOTIFPERMREQUESTCOUNT).toString(),
                "last_request_time" to SessionPrefs.getLongPref(SESSION_KEY_NOTIFPERMLASTREQUESTTIME).toString(),
                "retry_delay" to FeatureFlags.getNotifRetryDelayDays().toString(),
                "time" to System.currentTimeMillis().toString(),
                "redirect_on_exhaust" to redirectOnExhaust,
                "source" to source
            )

            // Status is added only for categories without "requested". For example,
            // "permission_request_triggered" gets one but "permission_requested" does not. The
            // value is "1" when notifications are enabled, "0" when the system would show a
            // rationale, and "2" otherwise.
            if (!category.contains("requested", false)) {
                val valueOf = if (areNotificationsEnabled(activity)) "1"
                else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) "0" else "2"
                analyticsMap["status"] = valueOf
            }

            // These two keys are added only for requests that came with a non-empty feSource.
            if (feSource.isNotEmpty()) {
                analyticsMap["fe_source"] = feSource
                analyticsMap["ignore_sys_perm_exhaust"] = FeatureFlags.ignoreSysPermExhaust()
            }

            val customerId = SessionPrefs.getCustomerId()
            // The Android id is read once and cached.
            if (AndroidIdProvider.androidId == null) {
                try {
                    val androidId = Settings.Secure.getString(activity.contentResolver, "android_id")
                    if (!androidId.isNullOrEmpty()) {
                        AndroidIdProvider.androidId = androidId
                    }
                } catch (th: Throwable) {
                    ErrorReporter.getInstance().recordException(th)
                }
            }
            // "0" stands in when the id could not be read.
            val deviceId = AndroidIdProvider.androidId ?: "0"

            if (FeatureFlags.isFirebaseEnabled()) {
                // A copy with customerId and deviceId first, then every analytics entry. The id
                // keys added to analyticsMap below are not in this copy.
                val eventProps = linkedMapOf<String, Any?>(
                    "customerId" to customerId,
                    "deviceId" to deviceId
                ).apply { putAll(analyticsMap) }

                AnalyticsTracker.logEvent(
                    "app_permissions",
                    "android.permission.POST_NOTIFICATIONS",
                    "",
                    null,
                    null,
                    null,
                    null,
                    eventProps
                )
            }

            // Added after the Firebase copy, so only the CleverTap event carries these keys.
            analyticsMap["af_customer_user_id"] = customerId
            analyticsMap["device_id"] = deviceId

            if (FeatureFlags.isCleverTapEnabled()) {
                try {
                    CleverTapAPI.getDefaultInstance(activity)?.pushEvent("app_permissions", analyticsMap)
                } catch (e: Exception) {
                    // non-fatal
                    SessionPrefs.getUserId()
                }
            }
        } catch (th: Throwable) {
            // silent
        }
    }

    // The bridge's names for members below.
    fun isPermissionGranted(context: Context): Boolean = areNotificationsEnabled(context)

    /**
     * This delegates to shouldRequestPermission, which can also change redirectOnExhaust.
     */
    fun canRequestPermission(activity: Activity, source: String): Boolean = shouldRequestPermission(activity, source)

    fun requestPermission(activity: Activity, source: String, feSource: String, jsCallbackFn: String) =
        requestPermissionFromWeb(activity, source, feSource, jsCallbackFn)

    /** Check system notification-permission state. */
    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /** Show the permission prompt sheet when the system prompt is exhausted, else record the permission request. */
    fun requestPermission(activity: Activity, category: String) {
        try {
            // Below API 33 nothing is counted and the page is not called back.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
            // Prompt sheet when the system prompt can no longer be shown.
            if (redirectOnExhaust && source == "fe_trigger" && activity is WebViewActivity &&
                !areNotificationsEnabled(activity)
            ) {
                // The prompt sheet is used only when the system would not show a rationale and the
                // "featureset" config sets ignoreSysPermExhaust. In that case nothing is counted
                // and the page is not called back yet. The sheet's close handler re-enters here,
                // and because redirectOnExhaust is now false it takes the normal path.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    val notifConfig = MapPathResolver.resolve(
                        AnalyticsTracker.getConfig("featureset") as Map<*, *>?,
                        "permissions/notifications"
                    ) as? Map<*, *>
                    val ignoreSysPermExhaust = (notifConfig ?: emptyMap<Any?, Any?>())["ignoreSysPermExhaust"] as? Boolean ?: false
                    if (ignoreSysPermExhaust) {
                        redirectOnExhaust = false
                        val s = PermissionPromptSheet("notification", WebViewNotifCallback(activity))
                        s.show(activity.supportFragmentManager, "NotifPermissionPrompt")
                        logPermissionEvent(activity, "permission_prompt_requested")
                        return
                    }
                }
            }
            logPermissionEvent(activity, category)
            // Count and time are saved in two separate edits. For example, a count of 0 becomes 1,
            // and the time becomes now.
            val requestCount = SessionPrefs.getLongPref(SESSION_KEY_NOTIFPERMREQUESTCOUNT)
            SessionPrefs.prefs?.edit()?.putLong(SESSION_KEY_NOTIFPERMREQUESTCOUNT, requestCount + 1L)?.apply()
            SessionPrefs.prefs?.edit()?.putLong(SESSION_KEY_NOTIFPERMLASTREQUESTTIME, System.currentTimeMillis())?.apply()
            // For other sources the jsCallback is left as it is.
            if (source == "fe_trigger") invokeJsCallback(activity)
            redirectOnExhaust = false
            source = ""
            feSource = ""
        } catch (e: Throwable) { }
    }

    /** Request notification permission path for webview flows. */
    fun requestPermissionFromWeb(activity: Activity, source: String, feSource: String, jsCallbackFn: String) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
            // The fields are set before the checks so every event logged below carries this
            // request's source and feSource.
            NotifPermissionHelper.source = source
            NotifPermissionHelper.feSource = feSource
            NotifPermissionHelper.jsCallback = jsCallbackFn
            logPermissionEvent(activity, "permission_request_triggered")
            if (shouldRequestPermission(activity, source)) {
                logPermissionEvent(activity, "permission_requested")
                ActivityCompat.requestPermissions(activity, arrayOf("android.permission.POST_NOTIFICATIONS"), 10112)
            } else {
                // The request is skipped without raising the count. The page gets the current
                // state at once and the pending fields are cleared.
                logPermissionEvent(activity, "permission_request_ignored")
                if (source == "fe_trigger") invokeJsCallback(activity)
                redirectOnExhaust = false
                NotifPermissionHelper.source = ""
                NotifPermissionHelper.feSource = ""
            }
        } catch (e: Throwable) {
        }
    }

    /** Apply notification prompt eligibility and fallback-settings flow rules. */
    fun shouldRequestPermission(activity: Activity, source: String): Boolean {
        // With a count of 0 and notifications off, the request is always allowed. Otherwise
        // notifications must be off, the retry delay must have passed, and either a rationale
        // would show or redirectOnExhaust is set.
        val lastRequestTime = SessionPrefs.getLongPref(SESSION_KEY_NOTIFPERMLASTREQUESTTIME)
        val requestCount = SessionPrefs.getLongPref(SESSION_KEY_NOTIFPERMREQUESTCOUNT)
        val notificationsEnabled = areNotificationsEnabled(activity)

        if (notificationsEnabled || requestCount != 0L) {
            redirectOnExhaust = false
            if (source == "fe_trigger") {
                // For fe_trigger on a WebViewActivity, this is set only if the config enables
                // ignoreSysPermExhaust, no rationale would show and notifications are off.
                redirectOnExhaust = activity is WebViewActivity &&
                        ((MapPathResolver.resolve(
                            AnalyticsTracker.getConfig("featureset") as Map<*, *>?,
                            "permissions/notifications"
                        ) as? Map<*, *> ?: emptyMap<Any?, Any?>())["ignoreSysPermExhaust"] as? Boolean ?: false) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS) && !notificationsEnabled
            }
            val notifConfig = MapPathResolver.resolve(
                AnalyticsTracker.getConfig("featureset") as Map<*, *>?,
                "permissions/notifications"
            ) as? Map<*, *>
            // Defaults to 7 when the value is missing or not a number. A fractional value such as
            // 1.5 truncates to 1 day.
            val retryDelayInDays = (notifConfig ?: emptyMap<Any?, Any?>())["retryDelayInDays"] as? Number ?: 7
            // Long arithmetic: 7 days becomes 7 × 86,400,000 = 604,800,000 ms. If the last request
            // was 8 days ago, the delay has passed.
            val retryMillis = retryDelayInDays.toLong() * 24L * 60 * 60 * 1000
            if (!notificationsEnabled && System.currentTimeMillis() - lastRequestTime >= retryMillis && (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS) || redirectOnExhaust)) {
                return true
            }
            return false
        }
        return true
    }

    /** Trigger pdcr permission. */
    fun triggerPdcrPermission(activity: Activity): Boolean {
        var notifConfig: Any? = AnalyticsTracker.getConfig("featureset")
        // Walks the config path by hand. A missing key or a non-map value makes the flag below
        // fall back to false.
        for (key in "permissions/notifications".split('/')) {
            if (notifConfig is Map<*, *>) {
                notifConfig = notifConfig[key]
            }
        }
        val ppdnpConfig = ((notifConfig as? Map<*, *>) ?: emptyMap<Any?, Any?>())["isEnabledInPdcr"] as? Boolean ?: false
        // When true, source stays "pddb" for the later result path. Since that is not
        // "fe_trigger", no JS callback runs.
        if (!ppdnpConfig) return false
        feSource = ""
        source = "pddb"
        redirectOnExhaust = false
        logPermissionEvent(activity, "permission_request_triggered")
        val shouldRequest = shouldRequestPermission(activity, "pddb")
        if (shouldRequest) {
            logPermissionEvent(activity, "permission_requested")
        } else {
            logPermissionEvent(activity, "permission_request_ignored")
            source = ""
        }
        return shouldRequest
    }

    /** Invoke the pending webview JavaScript callback for notification permission. */
    fun invokeJsCallback(activity: Activity) {
        try {
            if (activity is WebViewActivity && jsCallback.isNotEmpty()) {
                // Evaluates, for example, "javascript:cb(true)". A non-WebView activity or an
                // empty name leaves jsCallback unchanged.
                activity.evaluateJs("javascript:${jsCallback}(${areNotificationsEnabled(activity)})")
                jsCallback = ""
            }
        } catch (e: Throwable) {}
    }
}
