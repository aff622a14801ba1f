/*
 * Reads feature switches, limits and rollout shares from the "featureset" node of the remote
 * config. Each getter resolves a slash path inside that node and takes the nested map, or an empty
 * map if the path is missing or not a map. It then reads one key with a typed cast and a built-in
 * default. Most numeric switches go to SessionPrefs.isEnabledForMode, or with a percent to
 * SessionPrefs.isUserInRolloutPercent. The liveness checks go through getLivenessRollout, which
 * scales the syvevia, belrabex and camera shares to sum to 100. Every access fetches featureSet
 * again through AnalyticsTracker.getConfigMap, so no value is held here.
 */
package app.config

import analytics.BitrateSamplingUrls
import analytics.DefaultHolder
import app.bitrate.MapPathResolver
import app.bitrate.SessionPrefs

object FeatureFlags {

// Rollout percentages of all liveness vendors are scaled to sum up to this value
private const val MAX_ROLLOUT_VALUE = 100L

/**
 * Feature set node of the remote configuration.
 */
val featureSet
    get() = AnalyticsTracker.getConfigMap("featureset")

/**
 * Reads isEnabled under networkInfo/connChange. A missing node, a missing key or a non-numeric
 * value such as a JSON true all fall back to mode 1 before the mode check.
 */
fun isNetworkListenerEnabled(): Boolean {
        return SessionPrefs.isEnabledForMode(
            ((MapPathResolver.getByPath(
                featureSet,
                "networkInfo/connChange"
            ) as? Map<String, Any?>?
                ?: emptyMap())["isEnabled"] as? Number
                ?: 1).toInt()
        )
    }

/**
 * The clevertap node defaults to mode 1, so a config without this node leaves the mode check at 1.
 */
fun isCleverTapEnabled(): Boolean {
        return SessionPrefs.isEnabledForMode(
            ((MapPathResolver.getByPath(
                featureSet,
                "clevertap"
            ) as? Map<String, Any?>?
                ?: emptyMap())["isEnabled"] as? Number
                ?: 1).toInt()
        )
    }

/**
 * Reads isBrsResetEnabled from the bitRateSampling node, with mode 1 as the default.
 */
fun isBrsResetEnabled(): Boolean {
        return SessionPrefs.isEnabledForMode(
            ((MapPathResolver.getByPath(
                featureSet,
                "networkInfo/bitRateSampling"
            ) as? Map<String, Any?>?
                ?: emptyMap())["isBrsResetEnabled"] as? Number
                ?: 1).toInt()
        )
    }

/**
 * Outbound defaults to mode 1, while the inbound getter below defaults to 0, so an empty node
 * yields different modes for the two.
 */
val isBrsOutboundEnabled: Boolean
    get() {
        return SessionPrefs.isEnabledForMode(
            ((MapPathResolver.getByPath(
                featureSet,
                "networkInfo/bitRateSampling"
            ) as? Map<String, Any?>?
                ?: emptyMap())["isBrsOutboundEnabled"] as? Number
                ?: 1).toInt()
        )
    }

/**
 * Mode 0 is the default here, so inbound depends on the config supplying a number.
 */
val isBrsInboundEnabled: Boolean
    get() {
        return SessionPrefs.isEnabledForMode(
            ((MapPathResolver.getByPath(
                featureSet,
                "networkInfo/bitRateSampling"
            ) as? Map<String, Any?>?
                ?: emptyMap())["isBrsInboundEnabled"] as? Number
                ?: 0).toInt()
        )
    }

/**
 * Reads overrideBrsTimer as a numeric mode, defaulting to 0; a boolean value in config fails the
 * Number cast and also yields 0.
 */
val OverrideBrsTimer: Boolean
    get() {
        return SessionPrefs.isEnabledForMode(
            ((MapPathResolver.getByPath(
                featureSet,
                "networkInfo/bitRateSampling"
            ) as? Map<String, Any?>?
                ?: emptyMap())["overrideBrsTimer"] as? Number
                ?: 0).toInt()
        )
    }

/**
 * Same rule as the timer override, keyed by overrideBrsFileSize.
 */
val OverrideBrsFileSize: Boolean
    get() {
        return SessionPrefs.isEnabledForMode(
            ((MapPathResolver.getByPath(
                featureSet,
                "networkInfo/bitRateSampling"
            ) as? Map<String, Any?>?
                ?: emptyMap())["overrideBrsFileSize"] as? Number
                ?: 0).toInt()
        )
    }

/**
 * Both values come from the one bitRateSampling map, so a missing node gives mode 1 with a 100
 * percent rollout.
 */
fun isVideoKycDetailFlowEnabled(): Boolean {
        val map =
            (MapPathResolver.getByPath(featureSet, "networkInfo/bitRateSampling") as? Map<String, Any?>?)
                ?: emptyMap()
        return SessionPrefs.isUserInRolloutPercent(
            ((map["isBrsEnabledForVkyc"] as? Number) ?: 1).toInt(),
            ((map["rolloutPercentForVkyc"] as? Number) ?: 100).toInt()
        )
    }

/**
 * Uses isEnabled and brsRolloutPercent from the same node, with defaults of 1 and 100.
 */
fun isBitrateSamplingEnabled(): Boolean {
        val map =
            (MapPathResolver.getByPath(featureSet, "networkInfo/bitRateSampling") as? Map<String, Any?>?)
                ?: emptyMap()
        return SessionPrefs.isUserInRolloutPercent(
            ((map["isEnabled"] as? Number) ?: 1).toInt(),
            ((map["brsRolloutPercent"] as? Number) ?: 100).toInt()
        )
    }

/**
 * The cache switch defaults to mode 0.
 */
val BrsCacheEnabled: Boolean
    get() = SessionPrefs.isEnabledForMode(
        ((MapPathResolver.getByPath(
            featureSet,
            "networkInfo/bitRateSampling"
        ) as? Map<String, Any?>?
            ?: emptyMap())["isBrsCacheEnabled"] as? Number
            ?: 0).toInt()
    )

/**
 * The wakeLock node also holds wlTimeout, read by getWakeLockTimeout; isEnabled here defaults to
 * 0.
 */
fun isWakeLockEnabled(): Boolean {
        return SessionPrefs.isEnabledForMode(
            ((MapPathResolver.getByPath(
                featureSet,
                "wakeLock"
            ) as? Map<String, Any?>?
                ?: emptyMap())["isEnabled"] as? Number
                ?: 0).toInt()
        )
    }

/**
 * Reads the isLatencyEnabled key of the bitRateSampling node, default 0, not the isEnabled key
 * used by isBitrateSamplingEnabled.
 */
val isBitRateSamplingEnabled: Boolean
    get() {
        return SessionPrefs.isEnabledForMode(
            ((MapPathResolver.getByPath(
                featureSet,
                "networkInfo/bitRateSampling"
            ) as? Map<String, Any?>?
                ?: emptyMap())["isLatencyEnabled"] as? Number
                ?: 0).toInt()
        )
    }

/**
 * Casts to Boolean, not Number, and skips the mode check, so a numeric 1 in config gives false.
 */
val isLocationRetryEnabled: Boolean
    get() {
        return (MapPathResolver.getByPath(
            featureSet,
            "location/locationRetry"
        ) as? Map<String, Any?>?
            ?: emptyMap())["isEnabled"] as? Boolean ?: false
    }

/**
 * Firebase events default to mode 1.
 */
fun isFirebaseEnabled(): Boolean {
        return SessionPrefs.isEnabledForMode(
            ((MapPathResolver.getByPath(
                featureSet,
                "firebaseEvents"
            ) as? Map<String, Any?>?
                ?: emptyMap())["isEnabled"] as? Number
                ?: 1).toInt()
        )
    }

/**
 * Both the mode and the percent default to 0, so without config the rollout check gets 0 and 0.
 */
val isGeolocationApiEnabled: Boolean
    get() {
        val map =
            (MapPathResolver.getByPath(featureSet, "location/geolocationApi") as? Map<String, Any?>?)
                ?: emptyMap()
        return SessionPrefs.isUserInRolloutPercent(
            ((map["isEnabled"] as? Number) ?: 0).toInt(),
            ((map["rolloutPercent"] as? Number) ?: 0).toInt()
        )
    }

fun isBelrabexDocsInRollout(rolloutBucket: Int): Boolean {
    // When the firestore_defaults config is active, the docs rollout is always on, whatever the
    // belrabex/docs node says.
    val isDefaultCfg = AnalyticsTracker.defaultsName == "firestore_defaults"
    // Returning here skips reading belrabex/docs entirely.
    if (isDefaultCfg) return true

    val map =
        (MapPathResolver.getByPath(featureSet, "belrabex/docs") as? Map<String, Any?>?)
            ?: emptyMap()
    // The mode defaults to 1, the rollout branch.
    val isEnabledMode = ((map["isEnabled"] as? Number) ?: 1).toInt()
    val enabled = when (isEnabledMode) {
        /**
         * 0 -> OFF
         * 1 -> ON_WITH_ROLLOUT
         * 2 -> ON_FOR_TEST_USERS
         */
        0 -> false
        1 -> {
            val rolloutPercent = map["rolloutPercent"] as? Number
            // Strict less-than: with the default 100, buckets 0 to 99 pass, and a percent of 0
            // lets no bucket in.
            rolloutBucket < (rolloutPercent ?: 100).toInt()
        }
        // In test-user mode the bucket is ignored.
        2 -> SessionPrefs.isTestUser()
        else -> false
    }

    return enabled
}

/**
 * maintenanceMode is read as a bare number directly under featureSet, not as a key of a nested
 * map, and defaults to 0.
 */
val MaintenanceMode: Int
    get() = ((MapPathResolver.getByPath(featureSet, "maintenanceMode") as? Number?) ?: 0).toInt()

/**
 * sync maintenance mode status based on config
 */
fun syncMaintenanceMode() {
    // get value from config
    val newVal = MaintenanceMode

    // an unset previous value also counts as changed
    if (SessionPrefs.integerLiveData.value != newVal) {
        // update cache (the config callbacks run off the main thread)
        SessionPrefs.integerLiveData.postValue(newVal)
    }
}

/**
 * wlTimeout defaults to 30000 and is widened to Long whatever numeric type the config holds.
 */
fun getWakeLockTimeout(): Long {
    return ((MapPathResolver.getByPath(
        featureSet,
        "wakeLock"
    ) as? Map<String, Any?>? ?: emptyMap())[
        "wlTimeout"
    ] as? Number? ?: 30000L).toLong()
}

/**
 * Defaults to 7 days when permissions/notifications or its key is absent.
 */
fun getNotifRetryDelayDays(): Long {
    return ((MapPathResolver.getByPath(
        featureSet,
        "permissions/notifications"
    ) as? Map<String, Any?>? ?: emptyMap())[
        "retryDelayInDays"
    ] as? Number? ?: 7).toLong()
}

/**
 * Only a boolean true in config returns true; any other type yields false.
 */
fun ignoreSysPermExhaust(): Boolean {
    return (MapPathResolver.getByPath(
        featureSet,
        "permissions/notifications"
    ) as? Map<String, Any?>? ?: emptyMap())[
        "ignoreSysPermExhaust"
    ] as? Boolean ?: false
}

/**
 * The pdcr version defaults to 2.
 */
fun getPdcrVersion(): Int {
    return ((MapPathResolver.getByPath(
        featureSet,
        "pdcr"
    ) as? Map<String, Any?>? ?: emptyMap())[
        "ver"
    ] as? Number? ?: 2).toInt()
}

/**
 * alwaysShowPdcr must be a boolean; anything else gives false.
 */
fun isAlwaysShowPdcrEnabled(): Boolean {
    return (MapPathResolver.getByPath(
        featureSet,
        "pdcr"
    ) as? Map<String, Any?>? ?: emptyMap())[
        "alwaysShowPdcr"
    ] as? Boolean ?: false
}

/**
 * The API timeout defaults to 7000.
 */
val brsApiTimeout: Long
    get() {
    return ((MapPathResolver.getByPath(
        featureSet,
        "networkInfo/bitRateSampling"
    ) as? Map<String, Any?>? ?: emptyMap())[
        "brsApiTimeout"
    ] as? Number? ?: 7000).toLong()
}

/**
 * File size for the given key, falling back to the built-in defaults.
 */
fun getBrsFileSize(key: String): String {
    // The config value must be a String; a number fails the cast and the lookup falls through to
    // BitrateSamplingUrls.defaultFileSizes, then to "" if that map lacks the key too.
    return ((MapPathResolver.getByPath(
        featureSet,
        "networkInfo/bitRateSampling/brsFileSize"
    ) as? Map<String, Any?>? ?: emptyMap())[
        key
    ] as? String)
        ?: BitrateSamplingUrls.defaultFileSizes()[key]
        ?: ""
}

val geolocationSources: List<Any?>
    get() {
    // A non-list "source" value falls back to DefaultHolder.getInstance().
    return (MapPathResolver.getByPath(featureSet, "location/geolocationApi") as? Map<String, Any?>? ?: emptyMap())[
        "source"
    ] as? List<Any?> ?: DefaultHolder.getInstance()
}

val geolocationTimeoutSecs: Long
    get() {
    // Defaults to 2 seconds.
    return ((MapPathResolver.getByPath(featureSet, "location/geolocationApi") as? Map<String, Any?>? ?: emptyMap())[
        "httpTimeoutInSecs"
    ] as? Number? ?: 2).toLong()
}

val locationRetryMinTimeout: Long
    get() {
    // Defaults to 550 when location/locationRetry lacks minTimeout.
    return ((MapPathResolver.getByPath(
        featureSet,
        "location/locationRetry") as? Map<String, Any?>? ?: emptyMap()
    )[
        "minTimeout"
    ] as? Number? ?: 550L).toLong()
}

val locationRetryTimeout: Long
    get() {
    // Defaults to 4100.
    return ((MapPathResolver.getByPath(
        featureSet,
        "location/locationRetry"
    ) as? Map<String, Any?>? ?: emptyMap()
    )[
        "timeout"
    ] as? Number? ?: 4100L).toLong()
}

val isLoanDtEnabled: Boolean
    get() {
    // When the firestore_defaults config is active, the liveness config is not read at all and
    // syvevia is always on.
    if (AnalyticsTracker.defaultsName == "firestore_defaults") return true

    // getLivenessRollout never returns null for "loan" with "dt", so the fallback 1 is not
    // reached; the mode passes through unscaled.
    val pair = getLivenessRollout("loan", "dt")
    return SessionPrefs.isEnabledForMode((pair?.first ?: 1L).toInt())
}

fun isLoanDtInRollout(rolloutBucket: Int): Boolean {
    if (AnalyticsTracker.defaultsName == "firestore_defaults") return true

    val pair = getLivenessRollout("loan", "dt")
    return when ((pair?.first ?: 1L).toInt()) {
        // Inclusive: with the default share of 90, bucket 90 passes, unlike the strict check in
        // isBelrabexDocsInRollout.
        1 -> rolloutBucket <= (pair?.second ?: 90L).toInt()
        // Test-user mode ignores the bucket and the share.
        2 -> SessionPrefs.isTestUser()
        else -> false
    }
}

val isPdDtEnabled: Boolean
    get() {
    // Same shortcut and mode check as the loan variant, reading the pd node.
    if (AnalyticsTracker.defaultsName == "firestore_defaults") return true

    val pair = getLivenessRollout("pd", "dt")
    return SessionPrefs.isEnabledForMode((pair?.first ?: 1L).toInt())
}

fun isPdDtInRollout(rolloutBucket: Int): Boolean {
    if (AnalyticsTracker.defaultsName == "firestore_defaults") return true

    val pair = getLivenessRollout("pd", "dt")
    return when ((pair?.first ?: 1L).toInt()) {
        // The pd syvevia share defaults to 98, already rescaled if the three shares did not sum to
        // 100.
        1 -> rolloutBucket <= (pair?.second ?: 98L).toInt()
        2 -> SessionPrefs.isTestUser()
        else -> false
    }
}

val isProfileDtEnabled: Boolean
    get() {
    // Reads the profile node, with the same shortcut before it.
    if (AnalyticsTracker.defaultsName == "firestore_defaults") return true

    val pair = getLivenessRollout("profile", "dt")
    return SessionPrefs.isEnabledForMode((pair?.first ?: 1L).toInt())
}

fun isProfileDtInRollout(rolloutBucket: Int): Boolean {
    if (AnalyticsTracker.defaultsName == "firestore_defaults") return true

    val pair = getLivenessRollout("profile", "dt")
    return when ((pair?.first ?: 1L).toInt()) {
        // Profile shares the pd default of 98.
        1 -> rolloutBucket <= (pair?.second ?: 98L).toInt()
        2 -> SessionPrefs.isTestUser()
        else -> false
    }
}

/**
 * Belrabex is chosen when the bucket falls within the combined syvevia and belrabex rollouts.
 */
fun isLoanRolloutEnabled(rolloutBucket: Int): Boolean {
    // Unlike the syvevia checks, this check has no firestore_defaults shortcut.
    val hvPair = getLivenessRollout("loan", "hv")
    // Only the syvevia share is used from this pair; its mode is not consulted.
    val dtPair = getLivenessRollout("loan", "dt")
    // The belrabex mode alone picks the branch, and mode 2 ignores both shares.
    return when ((hvPair?.first ?: 1L).toInt()) {
        1 -> {
            // The Belrabex range runs from 0 up to the syvevia share plus the Belrabex share.
            // With the loan defaults that is 90 + 10 = 100, so every bucket that passes the
            // syvevia check also passes this one. The syvevia share is read even when syvevia's
            // own mode is off.
            val hvRollout = (hvPair?.second ?: 10L).toInt()
            rolloutBucket <= (dtPair?.second ?: 90L).toInt() + hvRollout
        }
        2 -> SessionPrefs.isTestUser()
        else -> false
    }
}

/**
 * The pd counterpart of isLoanRolloutEnabled, with no firestore_defaults shortcut. The defaults 98
 * + 2 = 100 let every bucket up to 100 pass.
 */
fun isBelrabexUserInRollout(rolloutBucket: Int): Boolean {
    val hvPair = getLivenessRollout("pd", "hv")
    val dtPair = getLivenessRollout("pd", "dt")
    return when ((hvPair?.first ?: 1L).toInt()) {
        1 -> {
            val hvRollout = (hvPair?.second ?: 2L).toInt()
            rolloutBucket <= (dtPair?.second ?: 98L).toInt() + hvRollout
        }
        2 -> SessionPrefs.isTestUser()
        else -> false
    }
}

/**
 * Profile follows the pd rule, with the same 98 and 2 defaults.
 */
fun isProfileRolloutEnabled(rolloutBucket: Int): Boolean {
    val hvPair = getLivenessRollout("profile", "hv")
    val dtPair = getLivenessRollout("profile", "dt")
    return when ((hvPair?.first ?: 1L).toInt()) {
        1 -> {
            val hvRollout = (hvPair?.second ?: 2L).toInt()
            rolloutBucket <= (dtPair?.second ?: 98L).toInt() + hvRollout
        }
        2 -> SessionPrefs.isTestUser()
        else -> false
    }
}

/**
 * get flags from params
 */
fun getLivenessRollout(eventType: String, mode: String): Pair<Long, Long>? {
    // An unknown eventType returns null before any config is read, so "cam" and the other modes
    // are only reachable for these three.
    val featPath: String = when (eventType) {
        "profile" -> {
            "liveness_v2/profile"
        }
        "pd" -> {
            "liveness_v2/pd"
        }
        "loan" -> {
            "liveness_v2/loan"
        }
        else -> return null
    }

    // A missing node becomes an empty map, so every value below takes its default.
    val featureNode = MapPathResolver.getByPath(featureSet, featPath)
                                as? Map<String, Any?>? ?: emptyMap()

    val syveviaEnabled = (featureNode["syveviaEnabled"] as? Number? ?: 1).toLong()
    // The syvevia share defaults to 90 for loan and 98 otherwise.
    val syveviaRollout = (featureNode["syveviaRollout"] as? Number? ?: if (eventType == "loan") 90L else 98L).toLong()

    val belrabexEnabled = (featureNode["belrabexEnabled"] as? Number? ?: 1).toLong()
    // Belrabex defaults to 10 for loan and 2 otherwise, so with camera at 0 the defaults sum to
    // exactly 100 and skip scaling.
    val belrabexRollout = (featureNode["belrabexRollout"] as? Number? ?: if (eventType == "loan") 10L else 2L).toLong()

    // Camera is off with a zero share unless configured.
    val cameraEnabled = (featureNode["cameraEnabled"] as? Number? ?: 0L).toLong()
    val cameraRollout = (featureNode["cameraRollout"] as? Number? ?: 0L).toLong()

    val rolloutSum = belrabexRollout + syveviaRollout + cameraRollout

    var hvRollout = belrabexRollout
    var dtRollout = syveviaRollout
    var camRollout = cameraRollout
    var hvDaEnabled = belrabexEnabled
    var dtDaEnabled = syveviaEnabled
    var camDaEnabled = cameraEnabled
    // A sum of 0 is skipped to avoid dividing by zero, and a sum of exactly 100 needs no scaling.
    if (rolloutSum != 0L && rolloutSum != 100L) {
        // to make sum of rollouts 100, scale each rollout first
        hvRollout = MAX_ROLLOUT_VALUE * belrabexRollout / rolloutSum
        dtRollout = MAX_ROLLOUT_VALUE * syveviaRollout / rolloutSum
        camRollout = MAX_ROLLOUT_VALUE * cameraRollout / rolloutSum
        // the rounding remainder goes to the first enabled service
        val diff: Long = MAX_ROLLOUT_VALUE - hvRollout - dtRollout - camRollout
        if (diff != 0L) {
            // Belrabex is checked first, then syvevia, then camera; if none is enabled the
            // remainder is dropped. In the example belrabex ends at 19.
            if (hvDaEnabled != 0L) { // add diff to hv rollout
                hvRollout += diff
            } else if (dtDaEnabled != 0L) { // add diff to dt rollout
                dtRollout += diff
            } else if (camDaEnabled != 0L) { // add diff to cam rollout
                camRollout += diff
            }
        }
    }

    // An unknown mode returns null. The enabled flags are returned as read, since scaling changes
    // only the shares.
    val result: Pair<Long, Long>? = when (mode) {
        "dt" -> Pair(dtDaEnabled, dtRollout)
        "hv" -> Pair(hvDaEnabled, hvRollout)
        "cam" -> Pair(camDaEnabled, camRollout)
        else -> null
    }

    return result
}
}
