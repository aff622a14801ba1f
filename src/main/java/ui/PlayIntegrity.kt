/*
 * Drives the Play Integrity check and reports each step to analytics. startCheck creates the API
 * client and asks it for a unique ID, unless a verdict call was already recorded since the last
 * boot. requestVerdict asks the client for a verdict and parses the result on a background thread.
 * A first "-1" verdict schedules a single retry through a Timer; any other verdict stores a call
 * timestamp, caches or clears a passing verdict and notifies the listener. The client, retry
 * counter and timer are shared object state, and startCheck must run before requestVerdict because
 * the client starts out null.
 */
package ui

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Base64
import app.config.AnalyticsTracker
import app.device.loge
import com.google.gson.JsonObject
import app.reporting.ErrorReporter
import app.integrity2.IntegrityState
import app.bitrate.AndroidIdProvider
import app.bitrate.EncryptedPrefs
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Manages Google Play Integrity checks and analytics reporting.
 *
 * This object coordinates:
 * - Unique ID generation requests
 * - Verdict retrieval and storage
 * - Analytics event reporting
 * - Retry logic for pending verdicts
 */
object PlayIntegrity {

    /**
     * Assigned only in startCheck; while it is null, requestVerdict does nothing through the safe
     * call.
     */
    private var client: IntegrityApiClient? = null
    /**
     * Only ever incremented here. Once it is 1, a later "-1" verdict is not retried, and each
     * later request is logged in the "retry" group.
     */
    private var retryCount = 0

    /**
     * Non-null while a retry is pending, which stops scheduleRetry from stacking a second timer.
     */
    private var retryTimer: Timer? = null
    /**
     * Called only after a verdict has been processed, and never on the retry path or on errors.
     */
    var listener: IntegrityListener? = null

    /**
     * Prefixes the string with 24 random bytes and returns the result
     * URL-safe Base64 encoded, or null on failure.
     */
    @JvmStatic
    fun encodeWithSalt(value: String): String? {
        var encoded: String? = null
        try {
            val stream = ByteArrayOutputStream()
            // For "ab" the output holds 24 salt bytes plus 2 value bytes, 26 in all, which encodes
            // to 36 characters including one "=" pad.
            val bytes = ByteArray(24)
            SecureRandom().nextBytes(bytes)
            // use closes the stream once its bytes have been copied out.
            val salt = stream.use {
                it.write(bytes)
                it.write(value.toByteArray(Charsets.UTF_8))
                it.toByteArray()
            }
            encoded = salt?.let { Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_WRAP) }
        } catch (e: Throwable) {
            loge(e)
        }
        return encoded
    }

    /**
     * Caches a passing verdict ("0") in encrypted preferences and clears
     * a cached pass when a different verdict arrives.
     */
    @JvmStatic
    fun storeVerdict(context: Context, verdict: String) {
        // EncryptedSharedPreferences needs API 23, so on older devices nothing is cached or
        // cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (verdict == "0") {
                try {
                    // The encrypted store is created lazily, once. If creation fails, it stays
                    // null and the safe calls below skip the write.
                    if (EncryptedPrefs.encryptedPrefs == null) {
                        val spec = androidx.security.crypto.MasterKeys.getOrCreate(androidx.security.crypto.MasterKeys.AES256_GCM_SPEC)
                        EncryptedPrefs.encryptedPrefs = androidx.security.crypto.EncryptedSharedPreferences.create(
                            EncryptedPrefs.FILE_NAME,
                            spec,
                            context,
                            androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                        )
                    }
                } catch (_: Throwable) {
                }
                try {
                    EncryptedPrefs.encryptedPrefs?.edit()?.apply {
                        putString("last_integrity_verdict", verdict)
                        apply()
                    }
                } catch (_: Throwable) {
                }
                // Reported even if the write above silently failed.
                reportSimpleEvent(context, "", "", "pi_cache_verdict")
            } else {
                // Every other verdict, including "", "1" and "-1", reaches this branch. A read
                // failure counts as no cached pass.
                val oldVerdict = try {
                    EncryptedPrefs.getEncryptedPrefs(context.applicationContext)?.getString("last_integrity_verdict", "") ?: ""
                } catch (_: Throwable) {
                    ""
                }
                // Clearing happens only on a change from a cached pass to a non-pass, so the reset
                // event is not repeated.
                if (oldVerdict == "0") {
                    try {
                        EncryptedPrefs.getEncryptedPrefs(context)?.edit()?.apply {
                            putString("last_integrity_verdict", "")
                            apply()
                        }
                    } catch (_: Throwable) {
                    }
                    reportSimpleEvent(context, "", "", "pi_cache_verdict_reset")
                }
            }
        }
    }

    /**
     * Requests an integrity verdict through the API client.
     */
    @JvmStatic
    fun requestVerdict(context: Context, uniqueId: String, transactionId: String, integrityToken: String) {

        AnalyticsTracker.logEvent(type = "play_integrity", label = "pi_integrity_verdict", status = "", stage = "started", group = if (retryCount > 0) "retry" else "")

        client?.requestVerdict(context, uniqueId, transactionId, integrityToken, object : ResultCallback {
            override fun onSuccess(result: JsonObject) {
                ThreadUtil.doAsyncWithCallback({
                    try {
                        // A missing field becomes "", so a blank deviceVerdict is treated as still
                        // in progress below.
                        val deviceVerdict = result?.get("deviceRecognitionVerdict")?.asString ?: ""
                        val deviceVerdictV2 = result?.get("deviceRecognitionVerdictV2")?.asString ?: ""
                        val legacyDeviceVerdict = result?.get("legacyDeviceRecognitionVerdict")?.asString ?: ""
                        val sdkVersion = result?.get("sdkVersion")?.asString ?: ""
                        var status = ""

                        // "0" maps to success, "1" to fail and "-1" to in_progress. Any other
                        // non-blank value gives an empty status.
                        if (deviceVerdict.isNotBlank()) {
                            IntegrityState.integrityVerdict = deviceVerdict
                            status = when (deviceVerdict) {
                                "0" -> "success"
                                "1" -> "fail"
                                "-1" -> "in_progress"
                                else -> ""
                            }
                        } else {
                            status = "in_progress"
                        }

                        // On the first "-1", this returns before the timestamp, cache, listener
                        // and report steps. A second "-1" falls through and is reported as
                        // in_progress.
                        if (retryCount == 0 && deviceVerdict == "-1") {
                            retryCount++
                            scheduleRetry(context, uniqueId, transactionId, integrityToken)
                            return@doAsyncWithCallback
                        }

                        // startCheck compares this timestamp with the boot time to skip further
                        // checks until the next reboot.
                        val currentTimeMillis = System.currentTimeMillis()
                        SessionPrefs.prefs?.edit()?.apply {
                            putLong("last_play_integrity_call", currentTimeMillis)
                            apply()
                        }
                        // Receives the raw verdict, so a blank result also clears a cached "0".
                        storeVerdict(context, deviceVerdict)

                        listener?.onVerdictReady()
                        
                        val labelMap = mapOf(
                            "MEETS_BASIC_INTEGRITY" to "MBI",
                            "MEETS_DEVICE_INTEGRITY" to "MDI",
                            "MEETS_STRONG_INTEGRITY" to "MSI"
                        )
                        // For example, "MEETS_BASIC_INTEGRITY,MEETS_DEVICE_INTEGRITY" becomes
                        // "MBI,MDI". An empty field splits into one empty token and stays "".
                        val deviceVerdictV2String = deviceVerdictV2.split(",").joinToString(",", transform = DeviceVerdictMapper(
                            labelMap
                        ))
                        val legacyDeviceVerdictString = legacyDeviceVerdict.split(",").joinToString(",", transform = LegacyVerdictMapper(
                            labelMap
                        ))
                        reportEvent(context, "", status, deviceVerdict, "pi_integrity_verdict", mapOf(
                            "deviceRecognitionVerdictV2" to deviceVerdictV2String,
                            "legacyDeviceRecognitionVerdict" to legacyDeviceVerdictString,
                            "sdkVersion" to sdkVersion
                        ))
                    } catch (e: Throwable) {
                        // Parsing failures are reported under the same label, with status
                        // "exception".
                        reportSimpleEvent(context, e.localizedMessage ?: "Integrity Verdict Exception", "exception", "pi_integrity_verdict")
                    }
                }, null)
            }

            override fun onError(error: String?) {
                // An error neither retries nor notifies the listener.
                reportSimpleEvent(context, error ?: "Integrity Verdict Failure", "error", "pi_integrity_verdict")
            }
        })
    }

    /**
     * Reports an analytics event with device and integrity info.
     */
    @JvmStatic
    fun reportEvent(context: Context, error: String?, status: String, deviceIntegrity: String, label: String, data: Map<String, Any?>) {
        try {
            // The Android ID is read once and kept in AndroidIdProvider. If it cannot be read or
            // is empty, "0" is sent instead.
            var androidId = AndroidIdProvider.cachedAndroidId
            if (androidId == null) {
                try {
                    val newAndroidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    if (!newAndroidId.isNullOrEmpty()) {
                        androidId = newAndroidId
                        AndroidIdProvider.cachedAndroidId = newAndroidId
                    }
                } catch (e: Throwable) {
                    ErrorReporter.getInstance().report(e)
                }
            }
            androidId = androidId ?: "0"

            // The error text is cut to at most 99 characters.
            val errorString = error?.take(99) ?: ""
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
            // The pattern yields 19 date-time characters followed by a five-character offset, so
            // index 22 falls after the sign and the two hour digits.
            val timeString = sdf.format(Calendar.getInstance().getTime())
            // Insert a colon into the zone offset (+0100 -> +01:00)
            val time = timeString.substring(0, 22) + ":" + timeString.substring(22)
            
            val values: MutableMap<String, Any?> = mutableMapOf(
                "status" to status,
                "deviceIntegrity" to deviceIntegrity,
                "error" to errorString,
                "appType" to "android",
                "appVersion" to "2.1.7",
                "appVersionCode" to 217,
                "androidId" to androidId,
                "manufacturer" to manufacturer,
                "model" to model,
                "timestamp" to time
            )
            // Entries in data replace base attributes that share the same key.
            values.putAll(data)
            AnalyticsTracker.logEvent(type = "play_integrity", label = label, status = status, attributes = values)
        } catch (e: Throwable) {
        }
    }

    /**
     * Reports a simple analytics event without extra values.
     */
    fun reportSimpleEvent(context: Context, error: String?, integrationStatus: String, eventValue: String) {
        // Sends an empty deviceIntegrity and no extra attributes.
        reportEvent(context, error, integrationStatus, "", eventValue, LinkedHashMap())
    }

    /**
     * The simple event under the names its other callers use: reportFailure (IntegrityState and
     * the token-failure callback), reportEvent with four arguments (UniqueIdCallback), logEvent
     * (the token-request cancel callback).
     */
    fun reportFailure(context: Context, error: String?, errorType: String, flow: String) =
        reportSimpleEvent(context, error, errorType, flow)

    fun reportEvent(context: Context, error: String?, status: String, flow: String) =
        reportSimpleEvent(context, error, status, flow)

    fun logEvent(context: Context, error: String?, status: String, flow: String) =
        reportSimpleEvent(context, error, status, flow)

    /**
     * Schedules a retry for the integrity verdict request.
     */
    @JvmStatic
    fun scheduleRetry(context: Context, uniqueId: String, transactionId: String, integrityToken: String) {
        // A call made while a retry is pending is ignored.
        if (retryTimer == null) {
            retryTimer = Timer()
            // Walk the "featureset" config down the "playIntegrity" path
            var config: Any? = AnalyticsTracker.getConfig("featureset")
            // The path has a single segment, so this reads config["playIntegrity"] when the
            // featureset is a map and otherwise leaves the value unchanged.
            for (key in "playIntegrity".split('/')) {
                if (config is Map<*, *>) {
                    config = config[key]
                }
            }
            val settings = config as? Map<*, *>
            // Falls back to 3000 ms when the setting is missing or is not a number.
            val pollingDelay = (settings ?: emptyMap<Any?, Any?>())["verdictRetryDelay"] as? Number ?: 3000
            retryTimer?.schedule(object : TimerTask() {
                override fun run() {
                    try {
                        // The timer is cleared before the new request, so a later scheduleRetry
                        // call can create a fresh one.
                        retryTimer?.cancel()
                        retryTimer = null
                        requestVerdict(context, uniqueId, transactionId, integrityToken)
                    } catch (e: Throwable) {
                        reportSimpleEvent(context, e.localizedMessage ?: "Integrity Verdict Retry Exception", "exception", "pi_integrity_verdict")
                    }
                }
            }, pollingDelay.toLong())
        }
    }

    /**
     * Starts the integrity check flow.
     *
     * @param context Android context
     * @param isRetry Whether to request the verdict again with the stored transaction id
     */
    fun startCheck(context: Context, isRetry: Boolean) {
        try {
            // Each call replaces any previous client.
            client = IntegrityApiClient()

            if (!isRetry) {
                val bootTime = SystemClock.elapsedRealtime()
                // Wall-clock time minus time since boot approximates the boot instant. For
                // example, now at 1,000,000 and uptime of 400,000 give 600,000, so a stored call
                // at 700,000 skips the check.
                val lastBootTime = System.currentTimeMillis() - bootTime
                val lastPlayIntegrityCall = SessionPrefs.getLong("last_play_integrity_call")
                // Already checked since the last boot
                if (lastPlayIntegrityCall != 0L && lastBootTime <= lastPlayIntegrityCall) {
                    return
                }
                try {
                    val attributes = mutableMapOf<String, Any>()
                    attributes["lastPlayIntegrityCall"] = lastPlayIntegrityCall
                    attributes["lastBootTime"] = lastBootTime
                    attributes["elapsedTimeSinceBoot"] = bootTime
                    if (lastPlayIntegrityCall != 0L) {
                        // Included only when a previous call is on record. It is true when the
                        // device has booted since that call.
                        attributes["isRebooted"] = lastBootTime > lastPlayIntegrityCall
                    }
                    AnalyticsTracker.logEvent(type = "play_integrity", label = "pi_check", status = "", attributes = attributes)
                } catch (_: Throwable) {
                }
                AnalyticsTracker.logEvent(type = "play_integrity", label = "pi_get_uniqueId", status = "", stage = "started")
                // The unique ID result is delivered to UniqueIdCallback for this context.
                client?.requestUniqueId(context, UniqueIdCallback(context))
            } else {
                // The retry path skips the once-per-boot check. It reuses the stored transaction
                // ID and IntegrityState's token with an empty unique ID.
                val transactionId = SessionPrefs.getString("last_transaction_id", "")
                requestVerdict(context, "", transactionId, IntegrityState.integrityToken)
            }
        } catch (e: Throwable) {
            // Any exception, including one from creating the client, is reported under "pi_check".
            reportSimpleEvent(context, e.localizedMessage, "exception", "pi_check")
        }
    }
}
