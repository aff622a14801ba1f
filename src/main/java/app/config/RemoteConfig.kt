/*
 * Reads typed settings from a nested remote configuration map, which is fetched from
 * AnalyticsTracker under "configs" on every access. Each getter walks a '/'-separated path through
 * nested maps with configMap. It then reads one key with a typed extension (string, int, long,
 * boolean, stringList), and most of these fall back to a hard-coded default when the key is
 * missing or has another type. Integer flags go to SessionPrefs.isEnabledForMode, and
 * flag-plus-percentage pairs go to SessionPrefs.isUserInRolloutPercent. For webview retry,
 * getHostKeyForUrl maps a url to a host key, and mergeCodeLists combines the per-host LookupTables
 * defaults with configured include and exclude lists.
 */
package app.config

import app.bitrate.MapPathResolver
import app.bitrate.SessionPrefs
import analytics.LookupTables
import analytics.SmsKeywords

object RemoteConfig {

    /**
     * This is a getter, not a stored value. Every read calls AnalyticsTracker.getConfigMap again,
     * so each getter below sees the map as it is at the moment of the call, and this object caches
     * nothing.
     */
    val configs: Map<*, *> get() = AnalyticsTracker.getConfigMap("configs")

    /**
     * This is the public counterpart of configMap and walks the path the same way. A missing key
     * yields null, a non-map level keeps its value through the remaining keys, and anything that
     * is not a map at the end becomes an empty map. For example, with configs = {a: 5}, the path
     * "a/b" leaves current at 5, and the call returns an empty map instead of failing.
     */
    fun getConfigMap(path: String): Map<*, *> {
        val keys = path.split("/")
        var current: Any? = configs

        for (key in keys) {
            if (current is Map<*, *>) {
                current = current[key]
            }
        }

        return (current as? Map<*, *>) ?: emptyMap<Any, Any>()
    }

    /**
     * The raw int is not compared directly; it is handed to SessionPrefs.isEnabledForMode, which
     * decides what each number means. Every isEnabledForMode flag below follows this pattern.
     */
    fun shouldForceRefreshToken(): Boolean = configMap("loginConfig").int("forceRefreshToken", 0).let { SessionPrefs.isEnabledForMode(it) }

    /**
     * This uses the same loginConfig map, but the default is 1. When the key is absent, this flag
     * passes 1 while forceRefreshToken passes 0.
     */
    fun shouldForceRefreshTokenOnFailure(): Boolean = configMap("loginConfig").int("forceRefreshTokenOnFailure", 1).let { SessionPrefs.isEnabledForMode(it) }

    /**
     * Any Number is read through toLong, so 58.9 becomes 58. The default of 58 applies only when
     * the key is absent or is not a number.
     */
    fun getRefreshTokenTime(): Long = configMap("loginConfig").long("refreshTokenTime", 58)

    val shouldUseCachedToken: Boolean get() = configMap("loginConfig").int("useCachedToken", 1).let { SessionPrefs.isEnabledForMode(it) }

    /**
     * These retry getters use false or 0 as defaults, so when their map lacks a key, that feature
     * reads as off and its count or delay as 0.
     */
    fun isGlobalRetryEnabled(): Boolean = configMap("").boolean("isEnabled", false)

    fun isRetryDelayEnabled(): Boolean = configMap("").boolean("isRetryDelayEnabled", false)

    fun isManualRetryEnabled(): Boolean = configMap("").boolean("isManualRetryEnabled", false)

    fun getMaxRetryCount(): Int = configMap("").int("maxRetryCount", 0)

    fun getRetryDelay(): Long = configMap("").long("retryDelay", 0)

    fun getHttpRetryDelay(): Long = configMap("").long("httpRetryDelay", 0)

    fun isHttpErrorRetryEnabled(): Boolean = configMap("").boolean("isHttpErrorRetryEnabled", false)

    fun isHttpRetryDelayEnabled(): Boolean =  configMap("").boolean("isHttpRetryDelayEnabled", false)

    fun isHttpManualRetryEnabled(): Boolean =  configMap("").boolean("isHttpManualRetryEnabled", false)

    /**
     * Two ints from the same map go to SessionPrefs.isUserInRolloutPercent, and a missing
     * errorRetry map passes (0, 0). The vkyc, foreground-service and cache-clear checks below
     * follow this pattern with their own paths.
     */
    fun isWebViewErrorRetryEnabled(): Boolean = with(configMap("webviewConfig/errorRetry")) {
        val enabled = int("isEnabled", 0)
        val rollout = int("rolloutPercent", 0)
        SessionPrefs.isUserInRolloutPercent(enabled, rollout)
    }

    /**
     * All wv getters read the nested map webviewConfig/errorRetry/wv. That map is separate from
     * the errorRetry map checked by isWebViewErrorRetryEnabled, and when wv is absent each getter
     * returns its default.
     */
    fun isWebViewRetryEnabled(): Boolean =  configMap("webviewConfig/errorRetry/wv").boolean("isEnabled", false)

    fun isWebViewRetryDelayEnabled(): Boolean =  configMap("webviewConfig/errorRetry/wv").boolean("isRetryDelayEnabled", false)

    fun isWebViewManualRetryEnabled(): Boolean =  configMap("webviewConfig/errorRetry/wv").boolean("isManualRetryEnabled", false)

    fun getWebViewMaxRetryCount(): Int = configMap("webviewConfig/errorRetry/wv").int("maxRetryCount", 0)

    fun getWebViewRetryDelay(): Long = configMap("webviewConfig/errorRetry/wv").long("retryDelay", 0)

    fun getWebViewHttpRetryDelay(): Long = configMap("webviewConfig/errorRetry/wv").long("httpRetryDelay", 0)

    fun isWebViewHttpErrorRetryEnabled(): Boolean =  configMap("webviewConfig/errorRetry/wv").boolean("isHttpErrorRetryEnabled", false)

    fun isWebViewHttpRetryDelayEnabled(): Boolean =  configMap("webviewConfig/errorRetry/wv").boolean("isHttpRetryDelayEnabled", false)

    fun isWebViewHttpManualRetryEnabled(): Boolean =  configMap("webviewConfig/errorRetry/wv").boolean("isHttpManualRetryEnabled", false)

    fun isLogsOnErrorEnabled(): Boolean =  configMap("").boolean("logsOnErrorEnabled", false)

    fun isAuxWebViewLogsOnErrorEnabled(): Boolean =  configMap("").boolean("auxwvLogsOnErrorEnabled", false)

    fun isErrorPageEnabled(): Boolean =  configMap("").boolean("isErrorPageEnabled", false)

    fun isWebViewErrorPageEnabled(): Boolean =  configMap("webviewConfig/errorRetry/wv").boolean("isErrorPageEnabled", false)

    fun isIdentityPhoneNumberHintFallbackEnabled(): Boolean =  configMap("valuesMap/identityPhoneNumberHint").boolean("isFallbackEnabled", false)

    fun isVkycTerminationSvcEnabled(): Boolean = with(configMap("vkycConfig/terminationService")) {
        val enabled = int("isEnabled", 0)
        val rollout = int("rolloutPercent", 0)
        SessionPrefs.isUserInRolloutPercent(enabled, rollout)
    }

    fun isForegroundServiceEnabled(): Boolean = with(configMap("vkycConfig/terminationService/foregroundService")) {
        val enabled = int("isEnabled", 0)
        val rollout = int("rolloutPercent", 0)
        SessionPrefs.isUserInRolloutPercent(enabled, rollout)
    }

    /**
     * This shares the terminationService map with isVkycTerminationSvcEnabled, so replacing that
     * map changes both.
     */
    fun getTerminationSleepTime(): Long = configMap("vkycConfig/terminationService").long("sleepTime", 500)

    fun isSelectiveCacheClearEnabled(): Boolean = with(configMap("cacheConfig/clearOnlyWebViewCache")) {
        val enabled = int("isEnabled", 0)
        val rollout = int("rolloutPercent", 0)
        SessionPrefs.isUserInRolloutPercent(enabled, rollout)
    }

    // The next three flags have no key in the code that came; their paths follow the names used
    // beside them.
    fun isVkycNotificationEnabled(): Boolean = configMap("vkycConfig/terminationService/notification").int("isEnabled", 0).let { SessionPrefs.isEnabledForMode(it) }

    fun isWvMetadataEnabled(): Boolean = configMap("webviewConfig/wvMetadata").int("isEnabled", 1).let { SessionPrefs.isEnabledForMode(it) }

    fun isDocResponseEnabled(): Boolean = configMap("fileConfig/docResponse").int("isEnabled", 1).let { SessionPrefs.isEnabledForMode(it) }

    fun getSplashDelayAfterFF(): Long = configMap("perfConfig/splash").long("delayAfterFF", 100)

    fun getSplashFallbackDelay(): Long = configMap("perfConfig/splash").long("fallbackDelay", 200)

    /**
     * This is a property, but like the functions it is re-evaluated on every read. The belrabex
     * default is 0, while the syvevia default below is 1.
     */
    val isBelrabexVendorFallbackEnabled: Boolean get() =  configMap("livenessConfig/vendorFallback/belrabex").int("isEnabled", 0).let { SessionPrefs.isEnabledForMode(it) }

    val isSyveviaVendorFallbackEnabled: Boolean get() =  configMap("livenessConfig/vendorFallback/syvevia").int("isEnabled", 1).let { SessionPrefs.isEnabledForMode(it) }

    fun isBelrabexHttpTimeoutInitEnabled(): Boolean =  configMap("livenessConfig/belrabex/httpTimeout/init").int("isEnabled", 0).let { SessionPrefs.isEnabledForMode(it) }
    /**
     * The value is returned whether or not isEnabled is set, because the two keys are read
     * independently.
     */
    fun getBelrabexHttpTimeoutInit(): Int =  configMap("livenessConfig/belrabex/httpTimeout/init").int("value", 10)

    val isSyveviaHttpTimeoutInitEnabled: Boolean get() =  configMap("livenessConfig/syvevia/httpTimeout/init").int("isEnabled", 0).let { SessionPrefs.isEnabledForMode(it) }
    val syveviaHttpTimeoutInit: Int get() =  configMap("livenessConfig/syvevia/httpTimeout/init").int("value", 10)

    /**
     * The setting is read in minutes and converted to milliseconds in Long arithmetic. The default
     * 720 gives 720 * 60 * 1000 = 43,200,000 ms, and a fractional value is truncated by toLong
     * before the multiplication.
     */
    val locationExpireTimeoutMillis: Long get() = configMap("valuesMap").long("locationExpireTimeout", 720) * 60 * 1000

    /**
     * stringValue casts with as String?, so a present value of another type throws
     * ClassCastException instead of falling back; only a missing or null key gives the default.
     * Every urls getter here shares this behavior.
     */
    fun getOkycApiStage(): String = configMap("urls").stringValue("okycApiStage", "")
    fun getOkycApiBaseUrl(): String = configMap("urls").stringValue("okycApiBaseUrl", "https://svc.syvevia.ai/")
    val apiBaseUrl: String get() = configMap("urls").stringValue("apiBaseUrl", "https://api.lender.example/")
    fun getBaseUrl(): String = configMap("urls").stringValue("baseUrl", "https://mix.lender.example/")
    val geoLocationApiUrl: String get() = configMap("urls").stringValue("geoLocationApiUrl", "https://www.googleapis.com/geolocation/v1/geolocate?key=")
    val pdfPassRegEx: String get() = configMap("urls").stringValue("pdfPassRegEx", "")
    val firebaseStorageUrl: String get() = configMap("urls").stringValue("firebaseStorageUrl", "https://firebasestorage.googleapis.com/v0/b/app-bucket/o/")

    fun isSyncCoolDownEnabled(): Boolean = configMap("syncConfig/coolDown").int("isEnabled", 1).let { SessionPrefs.isEnabledForMode(it) }
    fun getSyncCoolDownStrategy(): Int = configMap("syncConfig/coolDown").int("strategy", 1)
    fun getSyncCoolDownWindow(): Int = configMap("syncConfig/coolDown").int("window", 720)
    fun getSyncRetryDelayInSecs(): Int = configMap("syncConfig/api").int("retryDelayInSecs", 31)

    /**
     * This reads with string, which uses as?, so unlike the urls getters a non-String
     * backoffPolicy falls back to "exponential".
     */
    fun getSyncBackoffPolicy(): String = configMap("syncConfig/workerConstraints").string("backoffPolicy", "exponential")
    fun getSyncBackoffDelayInSecs(): Int = configMap("syncConfig/workerConstraints").int("backoffDelayInSecs", 90)

    /**
     * boolean accepts only a real Boolean, so a configured 1 or "true" yields the default false.
     */
    fun isPpiAdjustmentEnabled(): Boolean = configMap("deviceConfig/display/ppi").boolean("isAdjustmentEnabled", false)

    fun getPpiTolerancePercent(): Int = configMap("deviceConfig/display/ppi").int("tolerancePercent", 13)

    fun isPpiLogEnabled(): Boolean = configMap("deviceConfig/display/ppi").boolean("isLogEnabled", false)

    fun isSoftInputLogEnabled(): Boolean = configMap("auxWebViewConfig/softInputModeConfig").boolean("isLogEnabled", false)

    fun isSmsFlagEnabled(): Boolean = configMap("smsConfig").boolean("", true)

    /**
     * The default is a javascript: url. It reports window.location.href to
     * window.Android.onUrlChanged on each body click and adds a style that turns off pointer
     * events on .filter__search. A configured urlScript replaces the whole script.
     */
    fun getSoftInputUrlScript(): String = configMap("auxWebViewConfig/softInputModeConfig").string(
        "urlScript",
        "javascript:document.body.addEventListener('click', function() { window.Android.onUrlChanged(window.location.href); }); " +
                "var kbCustomStyle = document.createElement('style'); kbCustomStyle.innerHTML = '.filter__search { pointer-events: none; }';" +
                "document.head.appendChild(kbCustomStyle);")

    /**
     * The default script scrolls the focused INPUT or TEXTAREA to the center of the view on each
     * window resize. A configured scrollScript replaces it.
     */
    fun getSoftInputScrollScript(): String = configMap("auxWebViewConfig/softInputModeConfig").string(
        "scrollScript", "javascript:window.addEventListener('resize', function() {" +
                "if (document.activeElement.tagName === 'INPUT' || document.activeElement.tagName === 'TEXTAREA') { document.activeElement.scrollIntoView({ behavior: 'smooth', block: 'center' }); }" +
                "});"
    )

    fun getOtpLength(): Int = configMap("okycConfig").int("otpLength", 6)
    fun getCaptchaLength(): Int = configMap("okycConfig").int("captchaLength", 5)
    fun getMinFileSize(): Long = configMap("okycConfig").long("minFileSize", 150)
    val shouldSuppressOkycError: Boolean get() = configMap("okycConfig").boolean("suppressError", false)

    val isFileUploadOkHttpRetryEnabled: Boolean get() = configMap("fileConfig/fileUpload/okHttp").boolean("isRetryEnabled", true)

    /**
     * Unlike the other rollout checks, the defaults here are 1 and 100, so a missing okycConfig
     * passes (1, 100) to isUserInRolloutPercent.
     */
    val isOkycEnabled: Boolean get() = with(configMap("okycConfig")) {
        val enabled = int("isEnabled", 1)
        val rollout = int("rolloutPercent", 100)
        SessionPrefs.isUserInRolloutPercent(enabled, rollout)
    }

    fun getConsentType(): String = configMap("consentConfig/pdcr").string("consentType", "")
    fun getConsentId(): Int = configMap("consentConfig/pdcr").int("consentId", 74)
    fun getConsentVersion(): Int = configMap("consentConfig/pdcr").int("consentVersion", 2)

    /**
     * Returns the SMS sender ID suffixes stored at
     * `configs["smsConfig"]["senderIdSuffix"]`.
     * When that value is missing or not a list, the call falls back
     * to [SmsKeywords.ignoredSuffixes].
     */
    fun getSenderIdSuffixes(): List<String> {
        val value = configMap("smsConfig")["senderIdSuffix"]
        // The as? cast checks only that the value is a List, not its elements, so a list holding
        // non-String items is returned as it is.
        val remote = value as? List<String>

        return remote ?: SmsKeywords.ignoredSuffixes
    }

    /**
     * Personal SMS filter pattern from `smsConfig/personalSmsRegex`, empty when unset.
     */
    fun getPersonalSmsRegex(): String = configMap("smsConfig").string("personalSmsRegex", "")

    // Walks the '/'-separated path through nested maps; a non-map level keeps the current value.
    private fun resolveConfigPath(path: String): Any? {
        val keys = path.split("/")

        return keys.fold<String, Any?>(
            initial = configs,
            operation = { result, key -> if (result is Map<*, *>) result[key] else result }
        )
    }

    /**
     * Any non-map result, including null from a missing key, becomes an empty map, so the typed
     * readers always run and return their defaults.
     */
    private fun getConfigPath(path: String): Map<*, *> =
        resolveConfigPath(path).let { it as? Map<*, *> ?: emptyMap<Any, Any>() }

    /**
     * An absent or non-map host entry becomes an empty map. Both lists read from it are then
     * empty, and only the LookupTables defaults remain.
     */
    private fun getHostConfig(hostKey: String): Map<*, *> =
        MapPathResolver.getByPath(configs, "webviewConfig/errorRetry/hostUrls/$hostKey") as? Map<*, *> ?: emptyMap<Any, Any>()

    /**
     * A url that matches no host gives a blank key and an empty list, without consulting
     * LookupTables. Otherwise the hostErrorCodes defaults for that key are merged with the
     * errorCode include and exclude lists. getHostHttpErrorCodes and getHostUrls repeat this with
     * their own tables and sub-keys.
     */
    fun getHostErrorCodes(host: String): List<String> {
        val hostKey = getHostKeyForUrl(host)
        if (hostKey.isBlank()) return emptyList()

        val m = getHostConfig(hostKey)
        return mergeCodeLists(
            LookupTables.hostErrorCodes[hostKey] ?: emptyList(),
            m.stringList("errorCode/includeList"),
            m.stringList("errorCode/excludeList")
        )
    }

    fun getHostHttpErrorCodes(host: String): List<String> {
        val hostKey = getHostKeyForUrl(host)
        if (hostKey.isBlank()) return emptyList()

        val m = getHostConfig(hostKey)
        return mergeCodeLists(
            LookupTables.hostHttpErrorCodes[hostKey] ?: emptyList(),
            m.stringList("httpErrorCode/includeList"),
            m.stringList("httpErrorCode/excludeList")
        )
    }

    /**
     * The cast to Map<*, List<String>> is unchecked, so the value types are not checked here. A
     * missing specificUrls map returns an empty map.
     */
    fun getSpecificRetryUrls(): Map<*, List<String>> = configMap("webviewConfig/errorRetry/specificUrls") as Map<*, List<String>>

    fun getHostUrls(host: String): List<String> {
        val hostKey = getHostKeyForUrl(host)
        if (hostKey.isBlank()) return emptyList()

        val m = getHostConfig(hostKey)
        return mergeCodeLists(
            LookupTables.hostUrls[hostKey] ?: emptyList(),
            m.stringList("urls/includeList"),
            m.stringList("urls/excludeList")
        )
    }

    // Key of the first configured host whose pattern occurs in the url; built-in hosts are used when none are configured.
    fun getHostKeyForUrl(url: String): String {
        // A configured host map replaces LookupTables.defaultHosts entirely rather than adding to
        // it. Entries are tried in the map's iteration order, and values that are not Strings are
        // skipped. For example, with hosts {pay: "pay.example"}, a url containing pay.example
        // returns "pay". The matched key is cast with as String?, so a non-String key throws.
        val hosts = resolveConfigPath("webviewConfig/errorRetry/host") as? Map<*, *> ?: LookupTables.defaultHosts
        return hosts.entries.find { (_, value) ->
            value is String && url.contains(value)
        }?.key as String? ?: ""
    }

    /**
     * This keeps the locales whose isEnabled number passes SessionPrefs.isEnabledForMode. A locale
     * entry that is not a map, or that lacks a numeric isEnabled, is tested with 0. filterValues
     * keeps the source order, and the result is copied into a new LinkedHashMap to match the
     * declared return type.
     */
    fun getEnabledLocales(): LinkedHashMap<Any?, Any?> =
        getConfigMap("localeConfig/lang").filterValues { value ->
            val localeConfig = value as? Map<*, *> ?: emptyMap<Any, Any>()
            val isEnabled = localeConfig["isEnabled"] as? Number ?: 0
            val isLiveLocaleEnabled = SessionPrefs.isEnabledForMode(isEnabled.toInt())
            isLiveLocaleEnabled
        }.let { LinkedHashMap(it) }

    private fun configMap(path: String): Map<*, *> = getConfigPath(path)

    private fun Map<*, *>.string(key: String, default: String): String = (this[key] as? String) ?: default

    private fun Map<*, *>.stringValue(key: String, default: String): String = (this[key] as String?) ?: default

    /**
     * Any Number is accepted, so a Double such as 13.7 becomes 13.
     */
    private fun Map<*, *>.int(key: String, default: Int): Int = (this[key] as? Number)?.toInt() ?: default

    private fun Map<*, *>.long(key: String, default: Long): Long = (this[key] as? Number)?.toLong() ?: default

    private fun Map<*, *>.boolean(key: String, default: Boolean): Boolean = (this[key] as? Boolean) ?: default

    /**
     * The key goes to MapPathResolver.getByPath rather than to a direct lookup, and callers pass
     * slash-separated keys such as errorCode/includeList. Only the List type is checked, and a
     * non-list result gives an empty list.
     */
    private fun Map<*, *>.stringList(key: String): List<String> = (MapPathResolver.getByPath(this, key) as? List<String>) ?: emptyList()

    // Defaults plus includes minus excludes, without duplicates; the defaults are returned if anything fails.
    fun mergeCodeLists(
        defaultCodes: List<String>,
        includeList: List<String>,
        excludeList: List<String>
    ): List<String> = runCatching {
        // removeAll drops every occurrence of each excluded code, including codes just added from
        // includeList. For example, defaults [a, b], includes [b, c] and excludes [a] first give
        // [a, b, b, c] and then [b, b, c].
        val combined = defaultCodes.toMutableList().apply {
            addAll(includeList)
            removeAll(excludeList)
        }

        // toSet keeps the first-seen order, so the example ends as [b, c], with defaults ahead of
        // new includes.
        combined.toSet().toList()
    }.getOrDefault(defaultCodes)
}
