/*
 * Decides how a failed web view load is handled, using remote config rules and flags: delayed
 * automatic reloads, a manual retry prompt, or an error screen. handleValidationError records the
 * failing URL and sets a pending flag. resolveRetryOutcome, given the next URL, then schedules
 * another reload, returns a RetryOutcome when retries end, or logs success and dismisses the retry
 * UI. Both web view types share the same mutable fields, so reset clears the state for both.
 */
package app.device

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import androidx.fragment.app.FragmentManager
import app.bridge.AutoRetryDialog
import app.bridge.ErrorDialog
import app.bridge.ManualRetryDialogFragment
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import app.core.BaseActivity
import app.listeners.SettingsActionListener
import java.net.URL

/**
 * Singleton manager to handle retry logic for WebView error validation.
 * Common for both primary and aux WebView.
 * Encapsulates auto-retry and manual retry logic.
 */
internal object WebViewRetryManager {
    /**
     * Created lazily by handleValidationError and reused while non-null. It is set back to null
     * after dismissal in resolveRetryOutcome, or by reset.
     */
    var retryDialog: AutoRetryDialog? = null

    /**
     * Built by showManualRetryPrompt with the first callback it receives. Later calls reuse it,
     * and that callback, until it is nulled after dismissal or by reset.
     */
    var promptSheet: ManualRetryDialogFragment? = null

    var errorDialog: ErrorDialog? = null

    /**
     * Counts scheduled auto reloads. Only scheduleAutoRetry raises it; it drops to zero when
     * retries run out, when the URL changes, or when reset runs.
     */
    var retryCount: Int = 0

    /**
     * Holds the URL of the last validated error. resolveRetryOutcome treats a blank value as no
     * recorded error and clears it after resolving, unless resolution throws.
     */
    var errorUrl: String? = null

    /**
     * handleValidationError sets at most one of this flag and manualRetryPending.
     * resolveRetryOutcome uses them to choose the auto or manual path.
     */
    var autoRetryPending: Boolean = false

    var manualRetryPending: Boolean = false

    /**
     * Sent as the source parameter of every analytics event; in this object only reset(true)
     * changes it.
     */
    var source: String = ""

    var lastSource: String = ""

    /**
     * Records whether the last error carried an HTTP code. It later decides manual permission and
     * which retry delay applies.
     */
    var httpError: Boolean = false

    private fun isHostRestricted(checkUrl: String?): Boolean {
        if (checkUrl.isNullOrBlank()) return false
        return try {
            RemoteConfig.getSpecificRetryUrls().values.any { list -> list.first().contains(checkUrl.substringBefore("?")) }
        } catch (e: Throwable) {
            loge(e)
            false
        }
    }

    /**
     * Finds the first list whose first entry contains the URL without its query, then checks
     * whether either code appears anywhere in that list. If no list matches, the result is false.
     */
    private fun matchesRuleList(checkUrl: String?, errorCode: String?, httpErrorCode: String?): Boolean {
        if (checkUrl.isNullOrBlank() || (errorCode.isNullOrBlank() && httpErrorCode.isNullOrBlank())) return false
        return try {
            val entry = RemoteConfig.getSpecificRetryUrls().values.find { list -> list.first().contains(checkUrl.substringBefore("?")) }
            entry?.let { errorCode in it || httpErrorCode in it }
                ?: false
        } catch (e: Throwable) {
            loge(e)
            false
        }
    }

    /**
     * A null errorCode marks an HTTP error, which is checked against the host's HTTP codes;
     * otherwise errorCode is checked against the host's load error codes. Some host rule must also
     * contain the URL without its query. A malformed URL throws and gives false.
     */
    private fun isRestrictedUrl(checkUrl: String?, errorCode: String?, httpErrorCode: String?): Boolean {
        if (checkUrl.isNullOrBlank() || (errorCode.isNullOrBlank() && httpErrorCode.isNullOrBlank())) return false
        return try {
            val host = URL(checkUrl).host
            val hostRuleUrls = RemoteConfig.getHostUrls(host)
            val hostErrorCodes = RemoteConfig.getHostErrorCodes(host)
            val hostHttpErrorCodes = RemoteConfig.getHostHttpErrorCodes(host)
            val isHttp = errorCode == null
            val statusMatched = if (isHttp) httpErrorCode in hostHttpErrorCodes else errorCode in hostErrorCodes
            val urlMatched = hostRuleUrls.any { rule -> rule.contains(checkUrl.substringBefore("?")) }
            urlMatched && statusMatched
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The master retry switch must be on. After that, an enabled error page is enough; otherwise
     * the auto or manual flag for the error kind decides. Every type other than primary_wv uses
     * the global flags.
     */
    fun canRetryWebView(webViewType: String, isHttp: Boolean): Boolean {
        if (!RemoteConfig.isWebViewErrorRetryEnabled()) return false
        return if (webViewType == "primary_wv") {
            if (RemoteConfig.isWebViewErrorPageEnabled()) return true
            if (!isHttp) {
                RemoteConfig.isWebViewRetryEnabled() || RemoteConfig.isWebViewManualRetryEnabled()
            } else {
                RemoteConfig.isWebViewHttpErrorRetryEnabled() || RemoteConfig.isWebViewHttpManualRetryEnabled()
            }
        } else {
            if (RemoteConfig.isErrorPageEnabled()) return true
            if (!isHttp) {
                RemoteConfig.isGlobalRetryEnabled() || RemoteConfig.isManualRetryEnabled()
            } else {
                RemoteConfig.isHttpErrorRetryEnabled() || RemoteConfig.isHttpManualRetryEnabled()
            }
        }
    }

    /**
     * Returns with no change for a blank URL, for base URLs that are not host-restricted, and for
     * URLs no rule matches. Otherwise it sets a pending flag or goes to the error screen, then
     * records the URL and error kind and stops loading.
     */
    fun handleValidationError(
        activity: BaseActivity,
        webView: WebView?,
        webViewType: String,
        checkUrl: String?,
        errorCode: String?,
        httpErrorCode: String?,
        goToErrorScreen: () -> Unit,
    ) {
        try {
            if (checkUrl.isNullOrBlank()) return
            val isPrimary = webViewType == "primary_wv"

            // URLs under the configured base URLs (web/API) are skipped unless
            // they match a host-specific restriction.
            if ((checkUrl.contains(RemoteConfig.getBaseUrl()) || checkUrl.contains(RemoteConfig.apiBaseUrl)) && !isHostRestricted(checkUrl)) return

            val isHttpError = httpErrorCode != null
            // True once retryCount has reached the type's maximum: with a maximum of 3 it is false
            // for counts 0 to 2 and true at 3.
            val hasRetries = hasRetriesLeft(webViewType)
            val mayRetry = matchesRuleList(checkUrl, errorCode, httpErrorCode) || isRestrictedUrl(checkUrl, errorCode, httpErrorCode)
            if (!mayRetry) return

            // Auto retry needs the flag for this error kind. Any non-null HTTP code, even a blank
            // one, counts as an HTTP error, and types other than primary_wv and aux_wv never
            // auto-retry.
            val canRetry = if (isPrimary) {
                (!isHttpError && RemoteConfig.isWebViewRetryEnabled()) || (isHttpError && RemoteConfig.isWebViewHttpErrorRetryEnabled())
            } else {
                webViewType == "aux_wv" && ((!isHttpError && RemoteConfig.isGlobalRetryEnabled()) || (isHttpError && RemoteConfig.isHttpErrorRetryEnabled()))
            }
            when {
                canRetry -> {
                    // Auto-retry logic
                    if (!hasRetries && !manualRetryPending) {
                        autoRetryPending = true
                        manualRetryPending = false
                        try {
                            if (retryDialog == null) {
                                retryDialog = AutoRetryDialog(activity)
                            }
                            // Only show if not already showing
                            if (retryDialog?.isShowing == false) {
                                retryDialog?.show()
                                logRetryEvent(webViewType, "", "auto_retry", "show fragment")
                            }
                        } catch (_: Throwable) {
                        }
                    }
                }

                // Manual retry only
                isRetryAllowed(webViewType, isHttpError) -> {
                    // Only sets the flag; showManualRetryPrompt shows the prompt itself.
                    manualRetryPending = true
                    autoRetryPending = false
                }
                // No retry, but error page is allowed
                else -> {
                    val isPrimary = webViewType == "primary_wv"
                    val errorPageAllowed = if (isPrimary) RemoteConfig.isWebViewErrorPageEnabled() else RemoteConfig.isErrorPageEnabled()
                    if (errorPageAllowed) {
                        // Clears counters, flags and dialog references but keeps source. The early
                        // return skips recording errorUrl, so a later resolveRetryOutcome sees
                        // nothing pending.
                        reset(clearSource = false)
                        goToErrorScreen()
                        webView?.stopLoading()
                        return
                    }
                }
            }
            // Both retry branches reach this point, and so does the fallback when no error page is
            // allowed. A set errorUrl makes the next resolveRetryOutcome treat the load as still
            // failing.
            httpError = isHttpError
            errorUrl = checkUrl
            webView?.stopLoading()
            logRetryEvent(webViewType, "", "error_validation", currentUrl = checkUrl, errorType = (if (isHttpError) "http" else "non_http"), errorCode = errorCode ?: httpErrorCode)
        } catch (e: Throwable) {
            loge(e)
        }
    }

    /**
     * handleValidationError under the names the aux web view's client (webclient.BrowserWebViewClient)
     * passes: the flow is the web view type, primaryCode a load error's code, secondaryCode an HTTP
     * status, onMaxRetryExceeded the error-screen action. The context is the hosting activity.
     */
    fun handleValidationError(
        context: Context,
        webView: WebView?,
        flow: String,
        errorUrl: String?,
        primaryCode: String?,
        secondaryCode: String?,
        onMaxRetryExceeded: () -> Unit,
    ) = handleValidationError(context as BaseActivity, webView, flow, errorUrl, primaryCode, secondaryCode, onMaxRetryExceeded)

    /**
     * Creates the dialog once, bound to this webViewType and onOk. While errorDialog is non-null,
     * later calls only show that same dialog again if it is hidden.
     */
    fun showErrorDialog(context: Context, webViewType: String, onOk: () -> Unit) {
        try {
            if (errorDialog == null) {
                errorDialog = ErrorDialog(context, ErrorRetryListener(webViewType = webViewType, function = onOk))
            }
            // Only show if not already showing
            if (errorDialog?.isShowing == false) {
                errorDialog?.show()
                logRetryEvent(webViewType, "", "error_fragment", "show fragment")
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * With a manual retry pending, it dismisses an open prompt and returns RETRY_FAILED; with no
     * prompt, it returns RETRY_MANUAL if manual retry is allowed for the stored error kind. With
     * an auto retry pending, it schedules a reload and returns null while below the maximum. At
     * the maximum, it resets the count, dismisses the dialog and returns RETRY_MANUAL or
     * RETRY_FAILED.
     */
    fun resolveRetryOutcome(webView: WebView?, currentNewUrl: String?, webViewType: String): RetryOutcome? {
        var outcome: RetryOutcome? = null
        try {
            // Resolve manual retry outcome only if WebView still has the error
            if (manualRetryPending && !errorUrl.isNullOrBlank()) {
                outcome = promptSheet?.let { sheet ->
                    manualRetryPending = false
                    try {
                        sheet.dismiss()
                        promptSheet = null
                    } catch (_: Throwable) {
                    }
                    logRetryEvent(webViewType, "failure", "manual_retry", currentUrl = currentNewUrl)
                    RetryOutcome.RETRY_FAILED
                }
                    // no fragment instance: don't change state here
                    ?: if (isRetryAllowed(webViewType, httpError)) {
                        RetryOutcome.RETRY_MANUAL
                    } else {
                        RetryOutcome.RETRY_FAILED

                    }
            // Resolve auto retry outcome only if WebView still has the error
            } else if (autoRetryPending && !errorUrl.isNullOrBlank()) {
                // With a maximum of 3, the first three resolutions each schedule a reload, which
                // raises the count to 3. The fourth resolution, after the third reload fails,
                // takes this branch.
                val hasRetriesLeft = hasRetriesLeft(webViewType)
                outcome = if (hasRetriesLeft) {
                    logRetryEvent(webViewType, "failure", "auto_retry", currentUrl = currentNewUrl)
                    retryCount = 0
                    autoRetryPending = false
                    try {
                        retryDialog?.let {
                            it.dismiss()
                            retryDialog = null
                        }
                    } catch (_: Throwable) {
                    }
                    if (isRetryAllowed(webViewType, httpError)) {
                        RetryOutcome.RETRY_MANUAL
                    } else {
                        RetryOutcome.RETRY_FAILED

                    }
                } else {
                    // Schedule next auto retry
                    scheduleAutoRetry(webView, webViewType, httpError)
                    null
                }
            } else {
                // If we get here and pending flags were true, resolution succeeded; log success
                if (manualRetryPending || autoRetryPending) {
                    logRetryEvent(webViewType, "success", source = if (manualRetryPending) "manual_retry" else "auto_retry", currentUrl = currentNewUrl)
                }

                try {
                    // attempt to close any open retry/manual UI if they still exist
                    retryDialog?.let {
                        it.dismiss()
                        retryDialog = null
                    }
                } catch (_: Throwable) {
                }
                try {
                    promptSheet?.let {
                        it.dismiss()
                        promptSheet = null
                    }
                } catch (_: Throwable) {
                }
            }
        } catch (e: Throwable) {
            // A failure skips the cleanup below and leaves errorUrl and the flags as they were.
            return null
        }

        try {
            // A different URL ends any pending retry; this includes a success where errorUrl is
            // null and the new URL is not. A reload of the same URL keeps the flags and count for
            // the next round.
            if (errorUrl != currentNewUrl) {
                retryCount = 0
                autoRetryPending = false
                manualRetryPending = false
            }
            errorUrl = null
        } catch (_: Throwable) {
        }
        return outcome
    }

    /**
     * Builds the fragment once, binding the first retryCallback, and shows it with the tag
     * webViewManualRetry only while it is not visible.
     */
    fun showManualRetryPrompt(supportFragmentManager: FragmentManager, webViewType: String, retryCallback: () -> Unit) {
        try {
            if (promptSheet == null) {
                val handler = ManualRetryListener(webViewType, retryCallback)
                val fragment = ManualRetryDialogFragment()
                fragment.interactionHandler = handler
                promptSheet = fragment
            }
            // Only show if not already visible
            if (promptSheet?.isVisible == false) {
                promptSheet?.show(supportFragmentManager, "webViewManualRetry")
                logRetryEvent(webViewType, "", "manual_retry", "show fragment")
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Unlike canRetryWebView, this ignores the error-page flags and the error kind. Once the
     * master switch is on, any auto or manual flag of the type's family is enough.
     */
    fun isRetryEnabled(webViewType: String): Boolean {
        val isPrimary = webViewType == "primary_wv"

        if (!RemoteConfig.isWebViewErrorRetryEnabled()) return false

        return if (isPrimary) {
            RemoteConfig.isWebViewRetryEnabled() || RemoteConfig.isWebViewHttpErrorRetryEnabled() || RemoteConfig.isWebViewManualRetryEnabled() || RemoteConfig.isWebViewHttpManualRetryEnabled()
        } else {
            RemoteConfig.isGlobalRetryEnabled() || RemoteConfig.isHttpErrorRetryEnabled() || RemoteConfig.isManualRetryEnabled() || RemoteConfig.isHttpManualRetryEnabled()
        }
    }

    /**
     * Unlike isRetryEnabled, an unknown type gives false here instead of falling back to the aux
     * flags.
     */
    private fun isRetryAllowed(webViewType: String, isHttpError: Boolean): Boolean {
        // Combined check for manual retry: error type + feature flag
        return when (webViewType) {
            "primary_wv" -> (!isHttpError && RemoteConfig.isWebViewManualRetryEnabled()) || (isHttpError && RemoteConfig.isWebViewHttpManualRetryEnabled())
            "aux_wv" -> (!isHttpError && RemoteConfig.isManualRetryEnabled()) || (isHttpError && RemoteConfig.isHttpManualRetryEnabled())
            else -> false
        }
    }

    /**
     * The maximum is read from config on each call, so a changed maximum applies to the running
     * count.
     */
    private fun hasRetriesLeft(webViewType: String): Boolean {
        val isPrimary = webViewType == "primary_wv"
        return if (isPrimary) retryCount >= RemoteConfig.getWebViewMaxRetryCount() else retryCount >= RemoteConfig.getMaxRetryCount()
    }

    /**
     * Puts the object's source field into params and passes the source argument separately. URLs
     * are cut to 99 characters, null extras are left out, and any failure is dropped.
     */
    private fun logRetryEvent(webViewType: String, message: String, source: String, detail: String? = null, currentUrl: String? = null, errorType: String? = null, errorCode: String? = null, timeout: Long? = null) {
        try {
            val isPrimary = webViewType == "primary_wv"
            val maxRetry = if (isPrimary) RemoteConfig.getWebViewMaxRetryCount() else RemoteConfig.getMaxRetryCount()
            val params = mutableMapOf<String, Any?>()
            params["source"] = this.source
            params["retry_count"] = retryCount
            params["max_retry_count"] = maxRetry
            currentUrl?.let { params["current_url"] = it.take(99) }
            errorUrl?.let { params["error_url"] = it.take(99) }
            errorType?.let { params["error_type"] = it }
            errorCode?.let { params["error_code"] = it }
            timeout?.let { params["delay"] = it }
            AnalyticsTracker.logEvent("app_webview", webViewType, message, detail, source = source, params = params)
        } catch (_: Throwable) {
        }
    }

    /**
     * Only drops references; dialogs still on screen are not dismissed. clearSource also clears source
     * and lastSource.
     */
    fun reset(clearSource: Boolean) {
        try {
            if (clearSource) {
                source = ""
                lastSource = ""
            }
            errorUrl = null
            retryCount = 0
            manualRetryPending = false
            autoRetryPending = false
            httpError = false
            promptSheet = null
            retryDialog = null
            errorDialog = null
        } catch (e: Throwable) {
        }
    }

    /**
     * Counts the attempt before it happens, then reloads after a delay chosen by type and error
     * kind. A disabled delay, or a type other than primary_wv and aux_wv, reloads with no delay.
     */
    private fun scheduleAutoRetry(webView: WebView?, webViewType: String, isHttpError: Boolean) {
        try {
            retryCount++
            val isPrimary = webViewType == "primary_wv"
            // Calculate delay: respect enabled/disabled and http vs non-http
            val delay = if (isPrimary) {
                when {
                    !isHttpError && RemoteConfig.isWebViewRetryDelayEnabled() -> RemoteConfig.getWebViewRetryDelay()
                    isHttpError && RemoteConfig.isWebViewHttpRetryDelayEnabled() -> RemoteConfig.getWebViewHttpRetryDelay()
                    else -> 0L
                }
            } else if (webViewType == "aux_wv") {
                when {
                    !isHttpError && RemoteConfig.isRetryDelayEnabled() -> RemoteConfig.getRetryDelay()
                    isHttpError && RemoteConfig.isHttpRetryDelayEnabled() -> RemoteConfig.getHttpRetryDelay()
                    else -> 0L
                }
            } else {
                0L
            }
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one. Otherwise it throws, the failure is swallowed, and retryCount stays raised.
            Handler().postDelayed({ webView?.reload() }, delay)
            logRetryEvent(webViewType, "", source = "auto_retry", "retry requested", timeout = delay)
        } catch (_: Throwable) {

        }
    }

    /**
     * Runs the callback, then logs the click; if the callback throws, the log is skipped.
     */
    private class ManualRetryListener(private val webViewType: String, private val function: (() -> Unit)?) : SettingsActionListener {
        override fun onAction() {
            try {
                function?.invoke()
                logRetryEvent(webViewType, "", source = "manual_retry", "manual retry clicked")
            } catch (_: Throwable) {
            }
        }
    }

    private class ErrorRetryListener(private val webViewType: String, private val function: (() -> Unit)?) : SettingsActionListener {
        override fun onAction() {
            try {
                function?.invoke()
                logRetryEvent(webViewType, "", source = "error_fragment", "flow retry clicked")
            } catch (_: Throwable) {
            }
        }
    }
}
