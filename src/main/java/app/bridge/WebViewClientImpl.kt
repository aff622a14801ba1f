/*
 * Drives the activity's progress indicator, performance traces, error logging and retry dialogs
 * from the main WebView's load events. Every event is tagged "primary_wv". Traces run only for
 * URLs that contain the base URL followed by "login", in the order page_start,
 * page_commit_visible, page_finish: each callback stops one trace and starts the next. Logging and
 * retry are wrapped in try blocks that swallow exceptions, so a failure there never stops the
 * progress handling or the redirect that follows.
 */
package app.bridge

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.bitrate.MetricsTracker
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import app.device.RetryOutcome
import app.device.WebViewRetryManager
import com.caltevex.android.webview.WebViewActivity
import webclient.WebUrlParams

// ─── WebViewClientImpl ────────────────────────────────────────────────────────

class WebViewClientImpl(private val activity: WebViewActivity) : WebViewClient() {

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        // The match is case-sensitive, unlike the base-URL checks in the same method.
        if (MetricsTracker.active && url != null && url.contains(RemoteConfig.getBaseUrl() + "login", false)) {
            MetricsTracker.stopTrace("page_commit_visible")
            MetricsTracker.startTrace("page_finish")
        }
        super.onPageCommitVisible(view, url)
        if (url != null) {
            // Progress is hidden here only for pages under the base URL, ignoring case. Pages
            // elsewhere keep the bar until onPageFinished.
            if (url.startsWith(RemoteConfig.getBaseUrl(), true)) {
                activity.hideProgress()
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (MetricsTracker.active && url != null && url.contains(RemoteConfig.getBaseUrl() + "login", false)) {
            MetricsTracker.stopTrace("page_finish")
        }
        // The session is stopped on every finish, whatever the URL.
        MetricsTracker.stopSession(activity.application, false)
        super.onPageFinished(view, url)
        activity.hideProgress()

        try {
            // Retry handling needs API 23 or later and must be enabled for "primary_wv".
            // RETRY_MANUAL shows a prompt that reloads the WebView, RETRY_FAILED shows an error
            // dialog that resets the download state, and any other outcome does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val mgr = WebViewRetryManager
                if (WebViewRetryManager.isRetryEnabled("primary_wv")) {
                    val outcome = mgr.resolveRetryOutcome(activity.binding?.webBrowser, url, "primary_wv")
                    if (outcome != null) {
                        when (outcome) {
                            RetryOutcome.RETRY_MANUAL -> {
                                mgr.showManualRetryPrompt(
                                    activity.supportFragmentManager,
                                    "primary_wv",
                                    ReloadWebViewAction(activity)
                                )
                            }
                            RetryOutcome.RETRY_FAILED -> {
                                mgr.showErrorDialog(activity, "primary_wv", DownloadStateReset(activity))
                            }
                            else -> { /* no action */ }
                        }
                    }
                }
            }
        } catch (th: Throwable) { }

        SessionPrefs.getPrefs()
        SessionPrefs.getUser()
        // This check runs outside the try. When the finished URL contains chequeInfoPath (ignoring
        // case), the WebView loads the base URL plus emptyValue.
        if (url!!.contains(activity.chequeInfoPath, true)) {
            activity.binding?.webBrowser?.loadUrl(RemoteConfig.getBaseUrl() + activity.emptyValue)
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (MetricsTracker.active && url != null && url.contains(RemoteConfig.getBaseUrl() + "login", false)) {
            MetricsTracker.stopTrace("page_start")
            MetricsTracker.startTrace("page_commit_visible")
        }
        super.onPageStarted(view, url, favicon)
        // Each page start shows the bar, and the commit or finish callbacks hide it again.
        activity.showProgressBar()
        SessionPrefs.getPrefs()
        SessionPrefs.getUser()
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        activity.hideProgress()

        try {
            if (RemoteConfig.isLogsOnErrorEnabled()) {
                var code: String? = null
                var description: String? = null
                // Below API 23, code and description stay null and the event is logged without
                // them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    code = error?.errorCode?.toString()
                    // Surrounding whitespace is trimmed from the description before it is logged.
                    description = error?.description?.let { it.trim() }?.toString()
                }
                AnalyticsTracker.logEvent(
                    "app_webview",
                    "primary_wv",
                    "error",
                    description,
                    null,
                    "received_error",
                    code,
                    WebUrlParams.collectRequestParams(view, request)
                )
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val mgr = WebViewRetryManager
                // The false argument marks this as a load error, while onReceivedHttpError passes
                // true for the same check.
                if (WebViewRetryManager.canRetryWebView("primary_wv", false)) {
                    val failedUrl = request?.url?.toString()
                    val errorCode = error?.errorCode?.toString()
                    val retryable = activity.binding?.webBrowser
                    // The error code is passed and the HTTP status is null. The lambda shows the
                    // same reset dialog that onPageFinished uses for RETRY_FAILED.
                    mgr.handleValidationError(
                        activity, retryable, "primary_wv",
                        failedUrl, errorCode, null
                    ) {
                        WebViewRetryManager
                            .showErrorDialog(activity, "primary_wv", DownloadStateReset(activity))
                    }
                }
            }
        } catch (th: Throwable) { }

        error?.toString()
        SessionPrefs.getPrefs()
        SessionPrefs.getUser()
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        // Unlike onReceivedError, an HTTP error does not hide the progress bar.
        super.onReceivedHttpError(view, request, errorResponse)

        try {
            if (RemoteConfig.isLogsOnErrorEnabled()) {
                var code: String? = null
                var reason: String? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    code = errorResponse?.statusCode?.toString()
                    // The reason phrase is cut to its first 99 characters, so a 150-character
                    // phrase is logged as 99.
                    reason = errorResponse?.reasonPhrase?.let { it.take(99) }
                }
                AnalyticsTracker.logEvent(
                    "app_webview",
                    "primary_wv",
                    "error",
                    reason,
                    null,
                    "received_http_error",
                    code,
                    WebUrlParams.collectRequestParams(view, request)
                )
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val mgr = WebViewRetryManager
                if (WebViewRetryManager.canRetryWebView("primary_wv", true)) {
                    val failedUrl = request?.url?.toString()
                    val statusCode = errorResponse?.statusCode?.toString()
                    val retryable = activity.binding?.webBrowser
                    // Here the status code is passed and the error code is null, the reverse of
                    // onReceivedError.
                    mgr.handleValidationError(
                        activity, retryable, "primary_wv",
                        failedUrl, null, statusCode
                    ) {
                        WebViewRetryManager
                            .showErrorDialog(activity, "primary_wv", DownloadStateReset(activity))
                    }
                }
            }
        } catch (th: Throwable) { }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        try {
            // The SSL error is logged and the load is then cancelled. Its primary error code is sent
            // as text, or as an empty string when the error is null.
            if (RemoteConfig.isLogsOnErrorEnabled()) {
                AnalyticsTracker.logEvent(
                    "app_webview",
                    "primary_wv",
                    "error",
                    null,
                    null,
                    "received_ssl_error",
                    error?.primaryError?.toString() ?: "",
                    WebUrlParams.collectRequestParams(view, null)
                )
            }
        } catch (th: Throwable) { }
        // The cancel call is outside the try, so the load is cancelled even when logging throws,
        // and nothing happens when the handler is null.
        handler?.cancel()
    }
}
